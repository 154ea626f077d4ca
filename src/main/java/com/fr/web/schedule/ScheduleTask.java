/*
 * A named schedule task that pairs one Frequency, which says when it fires, with an ordered list
 * of ScheduleAction objects, and maps both to and from XML. readXML clears the actions, takes the
 * name, and builds each Frequency and ScheduleAction child from its class attribute: known short
 * names map to built-in classes, and any other name is loaded reflectively, with a logged fallback
 * on failure. Each built object then reads its own element. readOldXML runs last and may overwrite
 * the frequency from legacy attributes. writeXML records the full class name of each child so that
 * readXML can rebuild the same types.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Nameable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The schedule task.
 */

public class ScheduleTask implements Serializable, Cloneable, Nameable
{
    /**
     * The no-argument constructor sets this to an empty string rather than leaving it null.
     */
    private String name = null;
    /**
     * A new task is monthly until a frequency is set or read.
     */
    private Frequency frequency = new FrequencyMonth();
    private List scheduleActionList = new ArrayList();

    public ScheduleTask()
    {
        this("");
    }

    public ScheduleTask(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Frequency getFrequency()
    {
        return frequency;
    }

    public void setFrequency(Frequency frequency)
    {
        this.frequency = frequency;
    }

    public int getScheduleActionCount()
    {
        return scheduleActionList.size();
    }

    public ScheduleAction getScheduleAction(int index)
    {
        return (ScheduleAction)scheduleActionList.get(index);
    }

    /**
     * Same rule as the task lookup: a null name gives null, and the first action with an equal
     * name is returned.
     */
    public ScheduleAction getScheduleAction(String name)
    {
        if (name == null)
            return null;

        for (int i = 0; i < getScheduleActionCount(); i++)
        {
            ScheduleAction scheduleAction = getScheduleAction(i);
            if (ComparatorUtils.equals(name, scheduleAction.getName()))
            {
                return scheduleAction;
            }
        }
        return null;
    }

    public void addScheduleAction(ScheduleAction scheduleAction)
    {
        scheduleActionList.add(scheduleAction);
    }

    public void setScheduleAction(int index, ScheduleAction scheduleAction)
    {
        scheduleActionList.set(index, scheduleAction);
    }

    public void clearScheduleActions()
    {
        scheduleActionList.clear();
    }

    public void readXML(Element archive)
    {
        // Only the actions are cleared; the frequency is left as it was, so an archive without a
        // Frequency element keeps the current or default monthly one.
        clearScheduleActions();

        String name;
        if ((name = BaseUtils.getAttrValue(archive, "name")) != null)
            setName(name);

        // children
        NodeList nodeList = archive.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node node = nodeList.item(i);
            if (node instanceof Element)
            {
                Element child = (Element)node;
                String tagName = child.getTagName();
                if ("Frequency".equals(tagName))
                {
                    Frequency frequency = null;
                    String className;
                    if ((className = BaseUtils.getAttrValue(child, "class")) != null)
                    {
                        // Matching by suffix accepts any package prefix; for example,
                        // "a.b.FrequencyWeek" yields a FrequencyWeek.
                        if (className.endsWith(".FrequencyDay"))
                            frequency = new FrequencyDay();
                        else if (className.endsWith(".FrequencyWeek"))
                            frequency = new FrequencyWeek();
                        else if (className.endsWith(".FrequencyMonth"))
                            frequency = new FrequencyMonth();
                        else if (className.endsWith(".FrequencyYear"))
                            frequency = new FrequencyYear();
                        else
                        {
                            try
                            {
                                // Names that are not built in are loaded through FRCoreContext and
                                // instantiated with newInstance, which needs a public no-argument
                                // constructor.
                                Class clazz = FRCoreContext.classForName(className);
                                frequency = (Frequency)clazz.newInstance();
                            }
                            catch(Exception e)
                            {
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                                // Any failure here, such as an unknown class, a wrong type or no
                                // usable constructor, is logged, and the task falls back to a
                                // monthly frequency.
                                frequency = new FrequencyMonth();
                            }
                        }
                    }
                    // The built frequency reads its own settings from the same Frequency element
                    // that named its class.
                    frequency.readXML(child);
                    setFrequency(frequency);
                }
                else if ("ScheduleAction".equals(tagName))
                {
                    ScheduleAction scheduleAction = null;
                    String className;
                    if ((className = BaseUtils.getAttrValue(child, "class")) != null)
                    {
                        // Besides the current class names, the suffixes ReportletScheduleAction
                        // and ReportingScheduleAction are read as view and fill actions
                        // respectively.
                        if (className.endsWith(".ViewReportScheduleAction"))
                            scheduleAction = new ViewReportScheduleAction();
                        else if (className.endsWith(".FillReportScheduleAction"))
                            scheduleAction = new FillReportScheduleAction();
                        else if (className.endsWith(".ReportletScheduleAction"))
                            scheduleAction = new ViewReportScheduleAction();
                        else if (className.endsWith(".ReportingScheduleAction"))
                            scheduleAction = new FillReportScheduleAction();
                        else
                        {
                            try
                            {
                                Class clazz = FRCoreContext.classForName(className);
                                scheduleAction = (ScheduleAction)clazz.newInstance();
                            }
                            catch(Exception e)
                            {
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                                // When loading fails, the action falls back to a view-report
                                // action, which then reads the element.
                                scheduleAction = new ViewReportScheduleAction();
                            }
                        }
                    }
                    scheduleAction.readXML(child);
                    addScheduleAction(scheduleAction);
                }
            }
        }

        // This runs after the children are read, so a legacy type from 3 to 6 overrides any
        // frequency read from a Frequency element.
        readOldXML(archive);
    }

    private void readOldXML(Element archive)
    {
        // With no type attribute, type stays 0, no branch below matches and the frequency is
        // unchanged; with no timeInMillis, the calendar is set to the epoch.
        int type = 0;
        long timeInMillis = 0;

        String str;
        // A non-numeric value makes parseInt, or parseLong below, throw NumberFormatException,
        // which propagates out of readXML.
        if ((str = BaseUtils.getAttrValue(archive, "type")) != null)
            type = Integer.parseInt(str);
        if ((str = BaseUtils.getAttrValue(archive, "timeInMillis")) != null)
            timeInMillis = Long.parseLong(str);

        // GregorianCalendar uses the default time zone, so the hour, day and month taken below
        // depend on the zone of the running JVM.
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timeInMillis);

        // legacy type codes: 3 = day, 4 = week, 5 = month, 6 = year
        if (type == 3)
        {
            // A daily frequency keeps only the time of day from the stored instant.
            frequency = new FrequencyDay();
            ((FrequencyDay)frequency).setHour(calendar.get(Calendar.HOUR_OF_DAY));
            ((FrequencyDay)frequency).setMinute(calendar.get(Calendar.MINUTE));
            ((FrequencyDay)frequency).setSecond(calendar.get(Calendar.SECOND));
        }
        else if (type == 4)
        {
            // Calendar.DAY_OF_WEEK is passed through unchanged, with 1 for Sunday up to 7 for
            // Saturday.
            frequency = new FrequencyWeek();
            ((FrequencyWeek)frequency).setDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
            ((FrequencyWeek)frequency).setHour(calendar.get(Calendar.HOUR_OF_DAY));
            ((FrequencyWeek)frequency).setMinute(calendar.get(Calendar.MINUTE));
            ((FrequencyWeek)frequency).setSecond(calendar.get(Calendar.SECOND));
        }
        else if (type == 5)
        {
            frequency = new FrequencyMonth();
            ((FrequencyMonth)frequency).setDay(calendar.get(Calendar.DAY_OF_MONTH));
            ((FrequencyMonth)frequency).setHour(calendar.get(Calendar.HOUR_OF_DAY));
            ((FrequencyMonth)frequency).setMinute(calendar.get(Calendar.MINUTE));
            ((FrequencyMonth)frequency).setSecond(calendar.get(Calendar.SECOND));
        }
        else if (type == 6)
        {
            // Calendar.MONTH counts from zero, so adding 1 gives 1 to 12; for example, March is 2
            // and is stored as 3.
            frequency = new FrequencyYear();
            ((FrequencyYear)frequency).setMonth(calendar.get(Calendar.MONTH) + 1);
            ((FrequencyYear)frequency).setDay(calendar.get(Calendar.DAY_OF_MONTH));
            ((FrequencyYear)frequency).setHour(calendar.get(Calendar.HOUR_OF_DAY));
            ((FrequencyYear)frequency).setMinute(calendar.get(Calendar.MINUTE));
            ((FrequencyYear)frequency).setSecond(calendar.get(Calendar.SECOND));
        }
    }

    public void writeXML(PrintWriter writer)
    {
        // The name is attribute-encoded, and readXML reads it back from the same name attribute.
        writer.println("<ScheduleTask name=\"" + BaseXMLUtils.xmlAttrEncode(getName()) + "\">");
        // A null frequency just omits the Frequency element, so a later read keeps the default
        // monthly one.
        if (frequency != null)
        {
            // The fully qualified name is written; for built-in classes, readXML only checks its
            // suffix.
            writer.println("<Frequency class=\"" + frequency.getClass().getName() + "\">");
            frequency.writeXML(writer);
            writer.println("</Frequency>");
        }

        int scheduleActionCount = getScheduleActionCount();
        for (int i = 0; i < scheduleActionCount; i++)
        {
            ScheduleAction scheduleAction = getScheduleAction(i);
            // Each action is wrapped in its own element with its class name, so readXML can
            // instantiate the matching type before the action reads its content.
            writer.println("<ScheduleAction class=\"" + scheduleAction.getClass().getName() + "\">");
            scheduleAction.writeXML(writer);
            writer.println("</ScheduleAction>");
        }

        writer.println("</ScheduleTask>");
    }
}
