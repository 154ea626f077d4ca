/*
 * Schedule frequency that gives a cron expression and a display text and can be saved as XML.
 */
package com.fr.web.schedule;

import com.fr.base.XMLable;

import java.io.Serializable;

/**
 * 调度频率
 */
public interface Frequency extends Serializable, Cloneable, XMLable {

    String getCronExpression();

    /**
     * 取显示名称
     *
     * @return 显示名称
     */
    String getDisplayText();
}
