/*
 * Contract for one step of a schedule task: it runs against an execution context, has a name, and
 * reads and writes its own XML inside the task's ScheduleAction element.
 */
package com.fr.web.schedule;

import com.fr.base.Nameable;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * The interface of schedule task action.
 */

public interface ScheduleAction extends Serializable, Cloneable, Nameable
{
    public void execute(ScheduleExecutionContext context)
    throws ScheduleExecutionException;

    public void readXML(Element archive);

    public void writeXML(PrintWriter writer);
}
