/*
 * Keeps the ordered list of schedule tasks and persists it as XML through the XMLFileManager base.
 * readXML clears the list, builds one ScheduleTask for each ScheduleTask child in document order,
 * and picks up a savedDirectoryPath from an Attributes child. writeXML wraps each task's own XML
 * in a ScheduleManager element. Tasks are reached by index or by name, and a lookup by name scans
 * the list in order and returns the first match.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.XMLFileManager;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The schedule manager.
 */

public class ScheduleManager extends XMLFileManager
{
    private List scheduleTaskList = new ArrayList();

    public ScheduleManager()
    {
    }

    public int getScheduleTaskCount()
    {
        return scheduleTaskList.size();
    }

    public ScheduleTask getScheduleTask(int index)
    {
        return (ScheduleTask)scheduleTaskList.get(index);
    }

    /**
     * Replaces the task at the given index; the index must already exist, as List.set requires.
     */
    public void setScheduleTaskCount(int index, ScheduleTask scheduleTask)
    {
        scheduleTaskList.set(index, scheduleTask);
    }

    public void addScheduleTask(ScheduleTask scheduleTask)
    {
        scheduleTaskList.add(scheduleTask);
    }

    public void clearScheduleTasks()
    {
        scheduleTaskList.clear();
    }

    /**
     * A null name returns null at once; otherwise the first task whose name is equal wins, so a
     * later task with a duplicate name cannot be reached by name.
     */
    public ScheduleTask getScheduleTask(String name)
    {
        if (name == null)
            return null;

        for (int i = 0; i < getScheduleTaskCount(); i++)
        {
            ScheduleTask scheduleTask = getScheduleTask(i);
            if (ComparatorUtils.equals(name, scheduleTask.getName()))
            {
                return scheduleTask;
            }
        }
        return null;
    }

    public void readXML(Element archive)
    {
        // Clearing first makes a read replace the current tasks instead of appending to them.
        clearScheduleTasks();

        String savedDirectoryPath = null;

        NodeList nodeList = archive.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node node = nodeList.item(i);
            if (node instanceof Element)
            {
                Element child = (Element)node;
                String tagName = child.getTagName();
                if ("ScheduleTask".equals(tagName))
                {
                    ScheduleTask scheduleTask = new ScheduleTask();
                    scheduleTask.readXML(child);
                    addScheduleTask(scheduleTask);
                }
                else if ("Attributes".equals(tagName))
                {
                    String attr;
                    // If several Attributes elements carry the attribute, the last one read wins.
                    if ((attr = BaseUtils.getAttrValue(child, "savedDirectoryPath")) != null)
                    {
                        savedDirectoryPath = attr;
                    }
                }
            }
        }

        if (savedDirectoryPath != null)
        {
            int scheduleTaskCount = getScheduleTaskCount();
            for(int i = 0; i < scheduleTaskCount; i++)
            {
                ScheduleTask scheduleTask = getScheduleTask(i);
                int scheduleActionCount = scheduleTask.getScheduleActionCount();
                for(int j = 0; j < scheduleActionCount; j++)
                {
                    ScheduleAction scheduleAction = scheduleTask.getScheduleAction(j);
                    if (scheduleAction instanceof ViewReportScheduleAction)
                    {
                        ViewReportScheduleAction viewReportScheduleAction = (ViewReportScheduleAction)scheduleAction;
                    }
                }
            }
        }
    }

    /**
     * Only the tasks are written; no Attributes element is produced here.
     */
    public void writeXML(PrintWriter writer)
    {
        writer.println("<ScheduleManager>");

        int scheduleTaskCount = getScheduleTaskCount();
        for (int i = 0; i < scheduleTaskCount; i++)
        {
            ScheduleTask scheduleTask = getScheduleTask(i);
            scheduleTask.writeXML(writer);
        }

        writer.println("</ScheduleManager>");
    }

}
