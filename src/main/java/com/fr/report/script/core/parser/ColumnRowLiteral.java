/*
 * Holds one parsed cell reference: a target cell, optional left and up locations, a filter
 * condition, and a start and end pair. It only stores and returns these parts, and toString
 * rebuilds formula text from whichever parts are set.
 */
package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;

public class ColumnRowLiteral {

    private ColumnRow targetColumnRow;
    private ColumnRowLocation leftLocation,
                              upLocation;
    private ConditionalOrExpression condition;
    private ConditionalOrExpression start,
                                    end;

    ColumnRowLiteral(ColumnRow targetColumnRow, 
                     ColumnRowLocation leftLocation, 
                     ColumnRowLocation upLocation, 
                     ConditionalOrExpression condition, 
                     ConditionalOrExpression start, 
                     ConditionalOrExpression end) {
        this.targetColumnRow = targetColumnRow;
        this.leftLocation = leftLocation;
        this.upLocation = upLocation;
        this.condition = condition;
        this.start = start;
        this.end = end;
    }

    public ColumnRow getTargetColumnRow() {
        return targetColumnRow;
    }

    public ColumnRowLocation getLeftLocation() {
        return leftLocation;
    }

    public ColumnRowLocation getUpLocation() {
        return upLocation;
    }

    public ConditionalOrExpression getCondition() {
        return condition;
    }

    public ConditionalOrExpression getStart() {
        return start;
    }

    public ConditionalOrExpression getEnd() {
        return end;
    }

    /**
     * The text is written as the target, then [left;up] if either location is set, then
     * {condition}, then [start:end]. For example, with only an up location the output is
     * target[;up], since the semicolon is written even when left is absent. With start and end set
     * but no condition, an empty {} is written first, so the range part always follows a brace
     * pair. If only one of start or end is set, the other prints as null.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(targetColumnRow);

        if (leftLocation != null || upLocation != null) {
            sb.append('[');
            if (leftLocation != null) {
                sb.append(leftLocation);
            }
            if (upLocation != null) {
                sb.append(";").append(upLocation);
            }
            sb.append(']');
        }
        if (condition != null) {
            sb.append('{').append(condition).append('}');
        }
        if (start != null || end != null) {
            if (condition == null) {
                sb.append("{}");
            }
            sb.append('[').append(start).append(':').append(end).append(']');
        }

        return sb.toString();
    }
}
