/*
 * Evaluates binary and unary operators on formula values: numbers, strings, booleans, dates,
 * FArray arrays, and Primitive markers such as NULL, NOFILTER, the error values and the two
 * infinities. binaryOperation is the entry point. It first resolves error and NOFILTER markers,
 * spreads operators over arrays element by element, and handles date-plus-days and string
 * repetition. It then calls promotePrimitives to bring both operands to one type, and
 * binaryOperationImpl dispatches on the left operand's type to a per-type helper. NULL and
 * infinity operands get their own rule tables, and nullBinaryOperation re-enters binaryOperation
 * with a substitute value. The class holds no mutable state, and every method is static.
 */
package com.fr.report.script.core.parser;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.report.script.Primitive;
import com.fr.report.script.Variable;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public class OperationUtils {

    /**
     * Operator spellings are matched with String.equals against the op text passed in. "!=" and
     * "<>" are both treated as not-equal throughout.
     */
    private static final String GT = ">";
    private static final String LT = "<";
    private static final String GE = ">=";
    private static final String LE = "<=";
    private static final String EQ = "==";
    private static final String NE1 = "!=";
    private static final String NE2 = "<>";
    
    private static final String BOOL = "!";
    private static final String OR = "||";
    private static final String AND = "&&";
    
    private static final String PLUS = "+";//加号
    private static final String MINUS = "-";//减
    private static final String MULTI = "*";
    private static final String DIV = "/";
    private static final String MOD = "%";
    private static final String POW = "^"; //次方
    
    private static final boolean FLAG = false;
    
    
    /**
     * Order matters here. binaryOperationImpl tests MATHOP.indexOf(kind) > 0, which leaves out
     * PLUS at index 0. Two strings joined with "+" therefore stay a concatenation, while "-", "*",
     * "/", "%" and "^" first try a numeric conversion.
     */
    private static final List MATHOP = Arrays.asList(new String[] {PLUS, MINUS, MULTI, DIV, MOD, POW});

    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private OperationUtils(){
        
    }
    
    //[ 如果有一个FArray类型的:1、有一个数组;2、两个数组（长度不同的情况下，超出数组长度）,原样输出FArray元素]
    //（1）有一个左正无穷大，左负无穷大，右正无穷大，右负无穷大的情况--------走infinityOperation(left, right, op);
    //（2）有一个Boolean类型---------走booleanBinaryOperation((Boolean) left, (Boolean) right, op);
    //（3）有一个字符串(不一定是非数字的字符串)或两个都是字符串-------走stringBinaryOperation((String) lhs, (String) rhs, op);----
    //（4）两个类型相同的Number 的情况-----走 intBinaryOperation(...);
    //（6）两个都是date类型的-----比较的时候走dateBinaryOperation（）, 减的时候返回int
    public static Object binaryOperation(Object left, Object right, String op) 
                            throws UtilEvalError {
        // Checks run in a fixed order: error markers, then NOFILTER, then FArray broadcasting,
        // then the Date-plus-days and string-repeat shortcuts, and only then type promotion.
        // Either error marker on either side yields ERROR_NAME, so an ERROR_VALUE operand is
        // reported as ERROR_NAME.
        if(left == Primitive.ERROR_NAME || left == Primitive.ERROR_VALUE || 
                right == Primitive.ERROR_NAME || right == Primitive.ERROR_VALUE){
            return Primitive.ERROR_NAME;
        }

        //NoFilter or NoFilter
        if (left == Primitive.NOFILTER || right == Primitive.NOFILTER) {
			// 只有比较运算符对于NoFilter来说有意义,和普通的 Null 不同（Null==Null 为true,）
            if (EQ.equals(op) || GT.equals(op) || GE.equals(op) || LT.equals(op) || LE.equals(op)
                    || NE1.equals(op) || NE2.equals(op)) {
				// NoFilter 参与比较的时候，直接true， 不过滤
                return Boolean.TRUE;
            }
            // Any non-comparison operator with a NOFILTER operand passes NOFILTER through, so
            // NOFILTER + 1 is NOFILTER.
            return Primitive.NOFILTER;
        }
        
		// promote to FArray
		if(left instanceof FArray && right instanceof FArray) {
			// Two arrays go to arrayBinaryOperation, which collapses comparisons to a single
			// Boolean rather than an array of them.
			return arrayBinaryOperation((FArray)left, (FArray)right, op);
		} else if(left instanceof FArray) {
			// With one array and one scalar, the scalar is paired with every element by recursion,
			// so {1,2,3} + 10 gives {11,12,13}. A comparison gives an array too: {1,5} > 2 is
			// {false,true}, not one Boolean. Elements that are themselves arrays recurse again.
			FArray left_ = (FArray)left;
			Object[] array = new Object[left_.length()];
			for(int i = 0, len = left_.length(); i < len; i++) {
				array[i] = binaryOperation(left_.elementAt(i), right, op);
			}
			
			return new FArray(array);
		} else if(right instanceof FArray) {
			// Mirror of the branch above with the scalar on the left. Operand order is kept, so 10
			// - {1,2} gives {9,8}.
			FArray right_ = (FArray)right;
			Object[] array = new Object[right_.length()];
			for(int i = 0, len = right_.length(); i < len; i++) {
				array[i] = binaryOperation(left, right_.elementAt(i), op);
			}
			
			return new FArray(array);
		} else if(left instanceof Date && right instanceof Number && Arrays.asList(new String[]{"+", "-"}).indexOf(op) > -1) {
			//时间和数字进行 + - 运算
			return datePSInteger((Date)left, ((Number)right).intValue(), op);
		} else if (left instanceof CharSequence && right instanceof Number && "*".equals(op)) {
		    //字符与数字的乘积
		    return stringMultiInteger((CharSequence)left, ((Number)right).intValue());
		}
		
        
        // promote to whatever wins from here on down
        Object[] promoted = promotePrimitives(left, right);
        // After promotion, numbers of different classes share one class, and a CharSequence on
        // either side makes both Strings. This lets the typed helpers cast rhs to lhs's type.
        // Primitive markers pass through unpromoted.
        Object lhs = promoted[0];
        Object rhs = promoted[1];

		/*
         * If operator is an equality comparator and type is not same we can
         * save a lot of mucking around here by deferring that.
         */
        if (!(lhs instanceof Primitive) && !(rhs instanceof Primitive))
            if (lhs.getClass() != rhs.getClass())
                if (lhs instanceof Primitive && rhs != Primitive.NULL)
                    throw new UtilEvalError(
                            "Type mismatch in operator.  " + lhs.getClass()
                                    + " cannot be used with " + rhs.getClass());

        return binaryOperationImpl(lhs, rhs, op);
    }

	/**
	 * Two arrays follow two rules: comparisons need equal lengths, and every other operator works
	 * pairwise and keeps the longer array's surplus.
	 */
	private static Object arrayBinaryOperation(FArray left, FArray right, String op) throws UtilEvalError {
		// Equality and ordering hold only if the lengths match and no pair compares as
		// Boolean.FALSE. Any other pair result, such as a nested FArray, does not fail the test.
		// {1,2} < {3,4} is true, {1,5} < {3,4} is false, and {1,2} == {1,2,3} is false.
		if("==".equals(op) || ">".equals(op) || ">=".equals(op)
				|| "<".equals(op) || "<=".equals(op)) {
			//只要有一个元素不满足，就false
			if(left.length() != right.length()) return Boolean.FALSE;
			
			for(int i = 0, len = left.length(); i < len; i++) {
				if(Boolean.FALSE.equals(binaryOperation(left.elementAt(i), right.elementAt(i), op))) {
					return Boolean.FALSE;
				}
			}
			
			return Boolean.TRUE;
		} else if("!=".equals(op) || "<>".equals(op)) { 
			// Not-equal uses the inverse rule: different lengths, or any pair returning
			// Boolean.TRUE, make the arrays unequal.
			if(left.length() != right.length()) return Boolean.TRUE;
			
			for(int i = 0, len = left.length(); i < len; i++) {
				if(Boolean.TRUE.equals(binaryOperation(left.elementAt(i), right.elementAt(i), op))) {
					return Boolean.TRUE;
				}
			}
			
			return Boolean.FALSE;
		}
		
		//返回数组，用于其他片段的处理
		Object[] newArray = new Object[Math.max(left.length(), right.length())];
		// On equal lengths the else branch picks right as the longer array. The tail loop then
		// runs zero times, so the choice has no effect.
		FArray longFArray;
		FArray shortFArray;
		if(left.length() > right.length()) {
			longFArray = left;
			shortFArray = right;
		} else {
			longFArray = right;
			shortFArray = left;
		}
		
		// Pairs are taken from left and right, not from the long and short arrays, so the operand
		// order stays correct for "-" and "/".
		for(int i = 0, len = shortFArray.length(); i < len; i++) {
			newArray[i] = binaryOperation(left.elementAt(i), right.elementAt(i), op);
		}
		
		// Surplus elements are copied unchanged, not combined with anything: {1,2,3} + {10,20}
		// gives {11,22,3}.
		for(int i = shortFArray.length(), len = newArray.length; i < len; i++) {
			newArray[i] = longFArray.elementAt(i);
		}
		
		return new FArray(newArray);
	}
	
	/**
	 * Reached from binaryOperation when a Date meets a Number under "+" or "-". The number is
	 * already truncated by intValue, so 2.9 counts as 2 days. Any op other than "+" is treated as
	 * subtraction.
	 */
	private static Object datePSInteger(Date d, int i, String op) {
        if ("+".equals(op)) {
            long time = d.getTime();
            // The long literal 24l makes the product long before it grows, so large day counts do
            // not overflow int. Adding 2 shifts the time by 2 × 86,400,000 = 172,800,000 ms. Days
            // are fixed 24-hour spans of epoch milliseconds, not calendar days.
            time = time + i * 24l * 3600 * 1000;
            return new Date(time);
        }
            //op=="-"
        long time = d.getTime();
        time = time - i * 24l * 3600 * 1000;
        return new Date(time);
    }
	
    
    /**
     * Reached when a CharSequence is multiplied by a Number. "ab" * 3 gives "ababab", the count is
     * truncated by intValue, and a zero or negative count gives the empty string.
     */
    private static Object stringMultiInteger(CharSequence sc, int times) {
        StringBuffer sbf = new StringBuffer();
        for (int i = 0; i < times; i++) {
            sbf.append(sc);
        }
        return sbf.toString();
    }

    /*
     * We operate here on the promoted primitive types:
     * 
     * Boolean, Integer, Long, Float, Double, BigDecimal, String, Date, Primitive.NULL
     */
    private static Object binaryOperationImpl(Object lhs, Object rhs,
            String kind) throws UtilEvalError {
        // Binary operations are only defined on primary types and String
        if ( lhs == Primitive.NULL || rhs == Primitive.NULL )
            return nullBinaryOperation(lhs, rhs, kind);
        // NULL is checked before the infinities, so NULL meeting an infinity is handled by
        // nullBinaryOperation.
        if (
            lhs == Primitive.POSITIVE_INFINITY || lhs == Primitive.NEGATIVE_INFINITY ||
            rhs == Primitive.POSITIVE_INFINITY || rhs == Primitive.NEGATIVE_INFINITY
           ) {
            return infinityOperation(lhs, rhs, kind);
        }

        
		/*
		 * 两个都是字符串且为除 + 以外的数学运算时，先尝试转换为数字；
		 * 如果转换不成功，则继续往下执行。
		 */
        if (lhs instanceof String && rhs instanceof String
                && MATHOP.indexOf(kind) > 0) {
            // Both sides must convert before the switch to numbers happens, and string2Number
            // turns "" into 0. So "10" / "4" becomes Integer 10 and 4 and yields 2.5. "10" - "abc"
            // stays as strings, and stringBinaryOperation then rejects "-" with an
            // InterpreterError.
            Number numberLeft = string2Number((String) lhs);
            Number numberRight = string2Number((String) rhs);
            if (numberLeft != null && numberRight != null) {
                // The converted numbers are promoted again, so "1.5" * "2" becomes Double 1.5 and
                // Double 2.0.
                Object[] result = promotePrimitives(numberLeft, numberRight);
                lhs = result[0];
                rhs = result[1];
            }
        }
        
        // Dispatch looks at lhs alone and casts rhs to the same type, relying on promotePrimitives
        // having given both operands one class.
        if ( lhs instanceof String ) {
            return stringBinaryOperation((String)lhs, (String)rhs, kind);
        }
        
        if ( lhs instanceof Boolean ) {
            return booleanBinaryOperation((Boolean)lhs, (Boolean)rhs, kind);
        }

        if ( lhs instanceof Integer || lhs instanceof Primitive)
            return intBinaryOperation((Integer)lhs, (Integer)rhs, kind);
        
        if (lhs instanceof Long) {
            return longBinaryOperation((Long)lhs, (Long)rhs, kind);
        }
        
        if ( lhs instanceof Float )
            return floatBinaryOperation((Float)lhs, (Float)rhs, kind);

        if ( lhs instanceof Double )
            return doubleBinaryOperation((Double)lhs, (Double)rhs, kind);

        if ( lhs instanceof BigDecimal )
            return bigDecimalBinaryOperation((BigDecimal)lhs, (BigDecimal)rhs, kind);

        if (lhs instanceof Date) {
            return dateBinaryOperation((Date)lhs, (Date)rhs, kind);
        }
        
        throw new UtilEvalError(
                "Invalid types in binary operator");

    }

    
    /**
     * Operands may be the infinity markers, the strings "∞" or "-∞", "" (read as 0), or values
     * whose toString parses as a double. The left infinity is handled first, then the right. An
     * operator that no branch lists falls through to the final return null.
     */
    private static Object infinityOperation(Object lhs_, Object rhs_,
            String kind) throws UtilEvalError {
        if (lhs_.equals("∞"))
            lhs_ = Primitive.POSITIVE_INFINITY;
        if (lhs_.equals("-∞"))
            lhs_ = Primitive.NEGATIVE_INFINITY;
        if (rhs_.equals("∞"))
            rhs_ = Primitive.POSITIVE_INFINITY;
        if (rhs_.equals("-∞"))
            rhs_ = Primitive.NEGATIVE_INFINITY;
        
        // An empty string counts as 0 here. With "" * "∞", rhs becomes +∞ and lhs becomes Integer
        // 0, and the right-hand multiply rule returns Integer 0.
        if (lhs_.equals("")) {
            lhs_ = new Integer(0);
        }
        
        if (rhs_.equals("")) {
            rhs_ = new Integer(0);
        }
        // With +∞ on the left, >, >=, != and <> are true whatever rhs is, and <, <= and == are
        // true only when rhs is also +∞.
        if (lhs_ == Primitive.POSITIVE_INFINITY) {
            if (GT.equals(kind)) 
                return Boolean.TRUE;
            else if (LT.equals(kind)) {
                if (rhs_ == Primitive.POSITIVE_INFINITY) {return Boolean.TRUE;}
                return Boolean.FALSE;
            } else if (GE.equals(kind))
                return Boolean.TRUE;
            else if (LE.equals(kind)) {
                if (rhs_ == Primitive.POSITIVE_INFINITY) {return Boolean.TRUE;}
                return Boolean.FALSE;
            } else if (EQ.equals(kind)) {
                if (rhs_ == Primitive.POSITIVE_INFINITY) {return Boolean.TRUE;}
                return Boolean.FALSE;
            } else if (NE1.equals(kind)) 
                return Boolean.TRUE;
            else if (NE2.equals(kind)) {
                return Boolean.TRUE;
            } else if (PLUS.equals(kind) || MINUS.equals(kind)) {
                return Primitive.POSITIVE_INFINITY;
            } else if (MULTI.equals(kind)) {
                if (rhs_ == Primitive.POSITIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else if (rhs_ == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.NEGATIVE_INFINITY;
                } else {
                    // The finite side is read through toString and Double.parseDouble, so Integer,
                    // Double, BigDecimal or numeric strings all work, while a non-numeric string
                    // throws NumberFormatException. The sign decides the result: ∞ * -2 is -∞, and
                    // ∞ * 0 is Integer 0.
                    double d = Double.parseDouble(rhs_.toString());
                    if (d > 0) {
                        return Primitive.POSITIVE_INFINITY;
                    } else if (d < 0) {
                        return Primitive.NEGATIVE_INFINITY;
                    } else {
                        return new Integer(0);
                    }
                }
            } else if (DIV.equals(kind)) {
                if (rhs_ == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.NEGATIVE_INFINITY;
                } else if (rhs_ == Primitive.POSITIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else {
                    // Division by a finite value takes the sign of the divisor, with 0 counted as
                    // positive: ∞ / -3 is -∞ and ∞ / 0 is +∞.
                    double d = Double.parseDouble(rhs_.toString());
                    if (d >= 0) return Primitive.POSITIVE_INFINITY;
                    return Primitive.NEGATIVE_INFINITY;
                }
            } else if (MOD.equals(kind)) {
                    // A remainder with an infinite dividend is given as Integer 0.
                    return new Integer(0);
            } else if (POW.equals(kind)) {
                if (rhs_ == Primitive.POSITIVE_INFINITY) {return Primitive.POSITIVE_INFINITY;}
                else if (rhs_ == Primitive.NEGATIVE_INFINITY) {return new Integer(0);}
                else {
                    // For powers, exponent 0 gives 1, a positive exponent gives +∞ and a negative
                    // one gives Integer 0, so ∞ ^ -1 is 0.
                    double d = Double.parseDouble(rhs_.toString());
                    if (d == 0) {return new Integer(1);}
                    else if (d > 0) {
                        return Primitive.POSITIVE_INFINITY;
                    } else {
                        return  new Integer(0);
                    }
                }
               
            }
        } else if (lhs_ == Primitive.NEGATIVE_INFINITY) {
            // With -∞ on the left, <, <=, != and <> are true, and >, >= and == hold only against
            // -∞ itself.
            if (GT.equals(kind)) {
                if (rhs_ == Primitive.NEGATIVE_INFINITY) return Boolean.TRUE;
                return Boolean.FALSE;
            } else if (LT.equals(kind)) 
                return Boolean.TRUE;
            else if (GE.equals(kind)){
                if (rhs_ == Primitive.NEGATIVE_INFINITY) return Boolean.TRUE;
                return Boolean.FALSE;
            }
            else if (LE.equals(kind)) 
                return Boolean.TRUE;
            else if (EQ.equals(kind)) {
                if (rhs_ == Primitive.NEGATIVE_INFINITY) {return Boolean.TRUE;}
                return Boolean.FALSE;
            }
            else if (NE1.equals(kind)) 
                return Boolean.TRUE;
            else if (NE2.equals(kind)) {
                return Boolean.TRUE;
            } else if (PLUS.equals(kind) || MINUS.equals(kind)) {
                return Primitive.NEGATIVE_INFINITY;
            } else if (MULTI.equals(kind)) {
                if (rhs_ == Primitive.POSITIVE_INFINITY) {
                    return Primitive.NEGATIVE_INFINITY;
                } else if (rhs_ == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else {
                    // The sign rules are flipped relative to the +∞ branch: -∞ * 3 is -∞, -∞ * -3
                    // is +∞, and a zero factor gives Integer 0.
                    double d = Double.parseDouble(rhs_.toString());
                    if (d > 0) {
                        return Primitive.NEGATIVE_INFINITY;
                    } else if (d < 0) {
                        return Primitive.POSITIVE_INFINITY;
                    } else {
                        return new Integer(0);
                    }
                }
            } else if (DIV.equals(kind)) {
                if (rhs_ == Primitive.POSITIVE_INFINITY) {
                    return Primitive.NEGATIVE_INFINITY;
                } else if (rhs_ == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else {
                    double d = Double.parseDouble(rhs_.toString());
                    if (d >= 0) return Primitive.NEGATIVE_INFINITY;
                    return Primitive.POSITIVE_INFINITY;
                }
            } else if (MOD.equals(kind)) {
                return new Integer(0);
            } else if (POW.equals(kind)) {
                if (rhs_ == Primitive.POSITIVE_INFINITY) {return Primitive.POSITIVE_INFINITY;}
                else if (rhs_ == Primitive.NEGATIVE_INFINITY) {return new Integer(0);}
                else {
                    // An even finite exponent gives +∞ when positive and 0 when negative, and zero
                    // gives 1. Every other exponent falls through to the +∞ return below.
                    double d = Double.parseDouble(rhs_.toString());
                    if (d == 0) {return new Integer(1);}
                    else if (d % 2 ==0) {
                        if (d > 0) {
                            return Primitive.POSITIVE_INFINITY;
                        } else if (d < 0) {
                            return  new Integer(0);
                        }
                    }
                }
                return Primitive.POSITIVE_INFINITY;
            }
        }
        
        
        // With a finite left side, < and <= against +∞ are true, and >, >= and == are false.
        if (rhs_ == Primitive.POSITIVE_INFINITY) {
            if (GT.equals(kind)) {
                if (lhs_ == Primitive.POSITIVE_INFINITY) return Boolean.TRUE;
                return Boolean.FALSE;
            } else if (LT.equals(kind)) 
                return Boolean.TRUE;
            else if (GE.equals(kind)) {
                if (lhs_ == Primitive.POSITIVE_INFINITY) return Boolean.TRUE;
                return Boolean.FALSE;
            }
            else if (LE.equals(kind)) 
                return Boolean.TRUE;
            else if (EQ.equals(kind)) {
                if (lhs_ == Primitive.POSITIVE_INFINITY) {return Boolean.TRUE;}
                return Boolean.FALSE;
            }
            else if (NE1.equals(kind)) 
                return Boolean.TRUE;
            else if (NE2.equals(kind)) {
                return Boolean.TRUE;
            } else if (PLUS.equals(kind)) {
                return Primitive.POSITIVE_INFINITY;
            } else if (MINUS.equals(kind)) {
                if (lhs_ == Primitive.POSITIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else {
                    return Primitive.NEGATIVE_INFINITY;
                }
            } else if (MULTI.equals(kind)) {
                if (lhs_ == Primitive.POSITIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else if (lhs_ == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.NEGATIVE_INFINITY;
                } else {
                    double d = Double.parseDouble(lhs_.toString());
                    if (d > 0) {
                        return Primitive.POSITIVE_INFINITY;
                    } else if (d < 0) {
                        return Primitive.NEGATIVE_INFINITY;
                    } else {
                        return new Integer(0);
                    }
                }
            } else if (DIV.equals(kind)) {
                // A finite dividend over an infinity gives Integer 0, as in 5 / ∞.
                if (lhs_ == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.NEGATIVE_INFINITY;
                } else if (lhs_ == Primitive.POSITIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else {
                    return new Integer(0);
                }
            } else if (MOD.equals(kind)) {
                    // The finite dividend is returned as it arrived, so 7 % ∞ is 7.
                    return lhs_;
            } else if (POW.equals(kind)) {
                if (lhs_ == Primitive.POSITIVE_INFINITY || lhs_ == Primitive.NEGATIVE_INFINITY) {return Primitive.POSITIVE_INFINITY;}
                else {
                    // Base 1 gives 1, bases from 0 up to but not including 1 give 0, and all
                    // others, whether above 1 or negative, give +∞. So 0.5 ^ ∞ is 0 and 2 ^ ∞ is
                    // +∞.
                    double d = Double.parseDouble(lhs_.toString());
                    if (d == 1) {return new Integer(1);}
                    else if (d >= 0 && d < 1) {
                        return  new Integer(0);
                    }
                    return Primitive.POSITIVE_INFINITY;
                }
               
            }
        } else if (rhs_ == Primitive.NEGATIVE_INFINITY) {
            // With -∞ on the right, >, >=, != and <> are true for a finite lhs, and <, <= and ==
            // hold only when lhs is -∞.
            if (GT.equals(kind))
                return Boolean.TRUE;
            else if (LT.equals(kind)) {
                if (lhs_ == Primitive.NEGATIVE_INFINITY) {return Boolean.TRUE;}
                return Boolean.FALSE;
            } else if (GE.equals(kind))
                return Boolean.TRUE; 
            else if (LE.equals(kind)) {
                if (lhs_ == Primitive.NEGATIVE_INFINITY) {return Boolean.TRUE;}
                return Boolean.FALSE;
            } else if (EQ.equals(kind)) {
                if (lhs_ == Primitive.NEGATIVE_INFINITY) {return Boolean.TRUE;}
                return Boolean.FALSE;
            }
            else if (NE1.equals(kind)) 
                return Boolean.TRUE;
            else if (NE2.equals(kind)) {
                return Boolean.TRUE;
            } else if (PLUS.equals(kind)) {
                if (lhs_ == Primitive.POSITIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else {
                    return Primitive.NEGATIVE_INFINITY;
                }
            } else if (MINUS.equals(kind)) {
                return Primitive.POSITIVE_INFINITY;
            } else if (MULTI.equals(kind)) {
                if (lhs_ == Primitive.POSITIVE_INFINITY) {
                    return Primitive.NEGATIVE_INFINITY;
                } else if (lhs_ == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else {
                    // Sign decides again: 4 * -∞ is -∞, -4 * -∞ is +∞, and 0 gives Integer 0.
                    double d = Double.parseDouble(lhs_.toString());
                    if (d > 0) {
                        return Primitive.NEGATIVE_INFINITY;
                    } else if (d < 0) {
                        return Primitive.POSITIVE_INFINITY;
                    } else {
                        return new Integer(0);
                    }
                }
            } else if (DIV.equals(kind)) {
                if (lhs_ == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else if (lhs_ == Primitive.POSITIVE_INFINITY) {
                    return Primitive.NEGATIVE_INFINITY;
                } else {
                        return new Integer(0);
                }
            } else if (MOD.equals(kind)) {
                    return lhs_;
            } else if (POW.equals(kind)) {
                if (lhs_ == Primitive.POSITIVE_INFINITY || lhs_ == Primitive.NEGATIVE_INFINITY) {return new Integer(0);}
                else {
                    double d = Double.parseDouble(lhs_.toString());
                    if (d == 1) {return new Integer(1);}
                    else if (d >= 0 && d < 1) {
                        return Primitive.POSITIVE_INFINITY;
                    }
                    return Primitive.POSITIVE_INFINITY;
                }
               
            }
        }
        // Reached when the op matches none of the listed operators, such as "&&" with an infinity.
        // The caller then receives null.
        return null;
    }
    
    /**
     * NULL is equal only to itself. For other operators it is replaced by 0 next to a Number, or
     * by "" next to a String, and the whole operation reruns through binaryOperation. NULL + 5 is
     * 5, NULL > 3 is false, and "ab" + NULL is "ab".
     */
    private static Object nullBinaryOperation(Object lhs, Object rhs, String kind) throws UtilEvalError {
            
            // This default stays when no rule applies, such as arithmetic between NULL and a Date,
            // a Boolean or another NULL.
            Object obj = Primitive.NULL;
            
            // 有null参与计算的情况
            if (lhs == Primitive.NULL) {
                if (EQ.equals(kind)) {
                    obj = (rhs == Primitive.NULL);
                } else if (NE1.equals(kind) || NE2.equals(kind)) {
                    obj = (rhs != Primitive.NULL);
                } 
                else if (rhs instanceof Number) {
                    obj = binaryOperation(new Integer(0), rhs, kind);
                }  
                else if (rhs instanceof String) {
                    obj = binaryOperation("", rhs, kind);
                }
            } else if (rhs == Primitive.NULL) {
                if (EQ.equals(kind)) {
                    obj = (lhs == Primitive.NULL);
                } else if (NE1.equals(kind) || NE2.equals(kind)) {
                    obj = (lhs != Primitive.NULL);
                } 
                else if (lhs instanceof Number) {
                    obj = binaryOperation(lhs, new Integer(0), kind);
                }  
                else if (lhs instanceof String) {
                    obj = binaryOperation(lhs, "", kind);
                }
                
            }
            return obj;
        }
    
    
    
    /**
     * Reached when both sides are Strings and no numeric switch took place. Only "+" and the
     * comparison operators are defined; anything else throws InterpreterError.
     */
    private static Object stringBinaryOperation(String lhs, String rhs,
            String kind) {
        
        // indexOf > 0 only finds "∞" after the first character, so "-∞" qualifies and exact "∞" is
        // tested separately. If infinityOperation throws UtilEvalError, the trace is printed and
        // the plain string rules below are used.
        if (    
                lhs.equals("∞") || lhs.indexOf("∞") > 0 || 
                rhs.equals("∞") || rhs.indexOf("∞") > 0
           ) {
            try {
                return infinityOperation(lhs, rhs, kind);
            } catch (UtilEvalError e) {
                e.printStackTrace();
            }
        }
        
        
        // Concatenation works the same when one side came from a number, so "a" + 3 is "a3" after
        // promotion.
        if ("+".equals(kind)) {
            return lhs + rhs;
        }

        if ("==".equals(kind)) {
            return ComparatorUtils.equals(lhs, rhs);
        } else if ("!=".equals(kind) || "<>".equals(kind)) {
            return !ComparatorUtils.equals(lhs, rhs);
        } else if (">".equals(kind)) {
            // Ordering compares as doubles first and falls back to compareTo only when either side
            // fails to parse. "10" > "9" is true numerically, while "10" > "x" compares the texts
            // character by character.
            try {
                return Double.parseDouble(lhs) > Double.parseDouble(rhs);
            } catch (NumberFormatException e) {
                return lhs.compareTo(rhs) > 0;
            }
        } else if ("<".equals(kind)) {
            try {
                return Double.parseDouble(lhs) < Double.parseDouble(rhs);
            } catch (NumberFormatException e) {
                return lhs.compareTo(rhs) < 0;
            }
        } else if (">=".equals(kind)) {
            try {
                return Double.parseDouble(lhs) >= Double.parseDouble(rhs);
            } catch (NumberFormatException e) {
                return lhs.compareTo(rhs) >= 0;
            }
        } else if ("<=".equals(kind)) {
            try {
                return Double.parseDouble(lhs) <= Double.parseDouble(rhs);
            } catch (NumberFormatException e) {
                return lhs.compareTo(rhs) <= 0;
            }
        } else
            throw new InterpreterError(
                    "Unimplemented binary String operator:\n" + '"' + lhs + '"'
                            + kind + '"' + rhs + '"');
    }

    /**
     * Only ==, != or <>, || and && are defined. Both operands are already evaluated, so || and &&
     * do not short-circuit here, and ordering operators throw InterpreterError.
     */
    private static Boolean booleanBinaryOperation(Boolean lhs, Boolean rhs,
            String kind) {
        boolean operandl = lhs.booleanValue();
        boolean operandr = rhs.booleanValue();
        if (EQ.equals(kind))
            return operandl == operandr;
        else if (NE1.equals(kind) || NE2.equals(kind))
            return operandl != operandr;
        else if (OR.equals(kind))
            return operandl || operandr;
        else if (AND.equals(kind))
            return operandl && operandr;
        else
            throw new InterpreterError("unimplemented binary bool operator:\n"
                    + lhs + kind + rhs);
    }

    /**
     * Comparisons return Boolean, and +, - and * stay Integer under Java's wrapping int
     * arithmetic. "^" returns a Double from Math.pow, so 2 ^ 10 is 1024.0. "%" follows Java's
     * remainder sign rule (-7 % 3 is -1) and throws ArithmeticException on a zero divisor.
     */
    private static Object intBinaryOperation(Integer lhs_, Integer rhs_,
            String kind) {
        int lhs = lhs_.intValue();
        int rhs = rhs_.intValue();

        if (LT.equals(kind))
            return lhs < rhs;
        else if (GT.equals(kind))
            return lhs > rhs;
        else if (EQ.equals(kind))
            return lhs == rhs;
        else if (LE.equals(kind))
            return lhs <= rhs;
        else if (GE.equals(kind))
            return lhs >= rhs;
        else if (NE1.equals(kind) || NE2.equals(kind))
            return lhs != rhs;
        else if ("+".equals(kind))
            return new Integer(lhs + rhs);
        else if ("-".equals(kind))
            return new Integer(lhs - rhs);
        else if ("*".equals(kind))
            return new Integer(lhs * rhs);
        else if ("/".equals(kind)) {
            // The zero dividend is tested first, so 0 / 0 is Integer 0. A zero divisor then gives
            // +∞ or -∞ by the dividend's sign. Otherwise the quotient is taken in double, so 7 / 2
            // is 3.5.
            if (lhs == 0) {return new Integer(0);}
            if (rhs == 0) {
                return lhs > 0 ? Primitive.POSITIVE_INFINITY : Primitive.NEGATIVE_INFINITY;
            }
            return new Double(new Double(lhs).doubleValue() / new Double(rhs).doubleValue());
       }
        else if ("%".equals(kind))
            return new Integer(lhs % rhs);
        else if ("^".equals(kind))
            return new Double(Math.pow(lhs, rhs));
        else
            throw new InterpreterError("Unimplemented binary int operator:\n"
                    + lhs_ + kind + rhs_);
    }

    /**
     * Same rules as the Integer version but in long arithmetic. A zero dividend under "/" yields
     * Integer 0, not a Long.
     */
    private static Object longBinaryOperation(Long lhs_, Long rhs_,
            String kind) {
        long lhs = lhs_.longValue();
        long rhs = rhs_.longValue();

        if (LT.equals(kind))
            return lhs < rhs;
        else if (GT.equals(kind))
            return lhs > rhs;
        else if (EQ.equals(kind))
            return lhs == rhs;
        else if (LE.equals(kind))
            return lhs <= rhs;
        else if (GE.equals(kind))
            return lhs >= rhs;
        else if (NE1.equals(kind) || NE2.equals(kind))
            return lhs != rhs;
        else if ("+".equals(kind))
            return new Long(lhs + rhs);
        else if ("-".equals(kind))
            return new Long(lhs - rhs);
        else if ("*".equals(kind))
            return new Long(lhs * rhs);
        else if ("/".equals(kind)) {
            if (lhs == 0) {return new Integer(0);}
            if (rhs == 0) {
                return lhs > 0 ? Primitive.POSITIVE_INFINITY : Primitive.NEGATIVE_INFINITY;
            }
            return new Double(new Double(lhs).doubleValue() / new Double(rhs).doubleValue());
       }
        else if ("%".equals(kind))
            return new Long(lhs % rhs);
        else if ("^".equals(kind))
            return new Double(Math.pow(lhs, rhs));
        else
            throw new InterpreterError("Unimplemented binary long operator:\n"
                    + lhs_ + kind + rhs_);
    }

    /**
     * +, -, * and % keep Float results, while division and powers widen to Double. A float
     * remainder by zero gives NaN rather than an exception.
     */
    private static Object floatBinaryOperation(Float lhs_, Float rhs_,
            String kind) throws UtilEvalError {
        float lhs = lhs_.floatValue();
        float rhs = rhs_.floatValue();

        if (LT.equals(kind))
            return lhs < rhs;
        else if (GT.equals(kind))
            return lhs > rhs;
        else if (EQ.equals(kind))
            return lhs == rhs;
        else if (LE.equals(kind))
            return lhs <= rhs;
        else if (GE.equals(kind))
            return lhs >= rhs;
        else if (NE1.equals(kind) || NE2.equals(kind))
            return lhs != rhs;
        else if ("+".equals(kind))
            return new Float(lhs + rhs);
        else if ("-".equals(kind))
            return new Float(lhs - rhs);
        else if ("*".equals(kind))
            return new Float(lhs * rhs);
        else if ("/".equals(kind)) {
            if (lhs == 0) {return new Integer(0);}
            if (rhs == 0) {
                return lhs > 0 ? Primitive.POSITIVE_INFINITY : Primitive.NEGATIVE_INFINITY;
            }
            return new Double(new Double(lhs).doubleValue() / new Double(rhs).doubleValue());
       }
        else if ("%".equals(kind))
            return new Float(lhs % rhs);
        else if ("^".equals(kind))
            return new Double(Math.pow(lhs, rhs));
        else
            throw new InterpreterError("Unimplemented binary float operator:\n"
                    + lhs_ + kind + rhs_);
    }

    /**
     * +, - and * go through BigDecimals built from each value's string form, so 0.1 + 0.2 gives
     * 0.3 rather than 0.30000000000000004. Division and powers use plain double arithmetic.
     */
    private static Object doubleBinaryOperation(Double lhs_, Double rhs_,
            String kind) throws UtilEvalError {
        double lhs = lhs_.doubleValue();
        double rhs = rhs_.doubleValue();

        if (LT.equals(kind))
            return lhs < rhs;
        else if (GT.equals(kind))
            return lhs > rhs;
        else if (EQ.equals(kind))
            return lhs == rhs;
        else if (LE.equals(kind))
            return lhs <= rhs;
        else if (GE.equals(kind))
            return lhs >= rhs;
        else if (NE1.equals(kind) || NE2.equals(kind))
            return lhs != rhs;
        else if ("+".equals(kind))
            return new Double(new BigDecimal(lhs+"").add(new BigDecimal(rhs+"")).doubleValue());
        else if ("-".equals(kind))
            return new Double(new BigDecimal(lhs+"").subtract(new BigDecimal(rhs+"")).doubleValue());
        else if ("*".equals(kind))
            return new Double(new BigDecimal(lhs+"").multiply(new BigDecimal(rhs+"")).doubleValue());
        else if ("/".equals(kind)) {
            if (lhs == 0) {return new Integer(0);}
            if (rhs == 0) {
                return lhs > 0 ? Primitive.POSITIVE_INFINITY : Primitive.NEGATIVE_INFINITY;
            }
            return new Double(new Double(lhs).doubleValue() / new Double(rhs).doubleValue());
        }
        else if ("%".equals(kind)) {
            // The remainder follows Java's double rule: 7.5 % 2 is 1.5, and a zero divisor gives
            // NaN.
            return new Double(lhs % rhs);
        }
        else if ("^".equals(kind))
            return new Double(Math.pow(lhs, rhs));
        else
            throw new InterpreterError(
                    "Unimplemented binary double operator:\n" + lhs_ + kind
                            + rhs_);
    }

    /**
     * compared is computed once up front. compareTo ignores scale, so 2.0 == 2.00 is true.
     */
    private static Object bigDecimalBinaryOperation(BigDecimal lhs,
            BigDecimal rhs, String kind) throws UtilEvalError {

        int compared = lhs.compareTo(rhs);

        if ("+".equals(kind))
            return lhs.add(rhs);
        else if ("-".equals(kind))
            return lhs.subtract(rhs);
        else if ("*".equals(kind))
            return lhs.multiply(rhs);
        else if ("/".equals(kind)) {
            // The zero checks go through doubleValue, so 0.00 / x is Integer 0. The quotient keeps
            // 12 digits beyond the larger operand scale and rounds half up, so 1 / 3 with both
            // scales 0 gives 0.333333333333.
            if (lhs.doubleValue() == 0) {return new Integer(0);}
            if (rhs.doubleValue() == 0) {
                return lhs.doubleValue() > 0 ? Primitive.POSITIVE_INFINITY : Primitive.NEGATIVE_INFINITY;
            }
            return lhs.divide(rhs, Math.max(lhs.scale(), rhs.scale()) + 12,
                BigDecimal.ROUND_HALF_UP);
       }
        else if ("%".equals(kind)) {
            // Both sides are truncated to whole numbers before BigInteger.mod, so 7.9 % 3 is 1.
            // The result is never negative (-7 % 3 is 2), and a divisor whose integer part is 0 or
            // negative throws ArithmeticException.
            return new BigDecimal(lhs.toBigInteger().mod(rhs.toBigInteger()));
            }
        else if ("^".equals(kind))
            return new BigDecimal( Math.pow( lhs.doubleValue(), rhs.doubleValue() ) );
        else if (">".equals(kind))
            return ( compared > 0 );
        else if (">=".equals(kind))
            return ( compared >= 0 );
        else if ("<".equals(kind))
            return ( compared < 0 );
        else if ("<=".equals(kind))
            return ( compared <= 0 );
        else if ("==".equals(kind))
            return ( compared == 0 );
        else if ("!=".equals(kind) || "<>".equals(kind))
            return ( compared != 0 );
        else
            throw new InterpreterError(
                    "Unimplemented binary bigDecimal operator:\n" + lhs + kind
                            + rhs);
    }

    /**
     * Dates support only comparisons and subtraction. "-" gives the number of whole 24-hour spans
     * between them, truncated toward zero: 36 hours apart gives 1, and an earlier lhs gives a
     * negative count. Other operators throw InterpreterError.
     */
    private static Object dateBinaryOperation(Date lhs, Date rhs_, String kind) {
        if ("<".equals(kind))
            return lhs.compareTo(rhs_) < 0;
        else if (">".equals(kind))
            return lhs.compareTo(rhs_) > 0;
        else if ("==".equals(kind))
            return lhs.compareTo(rhs_) == 0;
        else if ("<=".equals(kind))
            return lhs.compareTo(rhs_) <= 0;
        else if (">=".equals(kind))
            return lhs.compareTo(rhs_) >= 0;
        else if (NE1.equals(kind) || NE2.equals(kind))
            return lhs.compareTo(rhs_) != 0;
        else if ("-".equals(kind))
            return new Integer((int)((lhs.getTime() - rhs_.getTime()) / (1 * 24 * 60 * 60 * 1000L)));
        else
            throw new InterpreterError(
                    "Unimplemented binary double operator:\n" + lhs + kind
                            + rhs_);
    }

    /**
     * The unary helpers are package-visible for callers elsewhere in the parser. Only "!" is
     * accepted here, and any other operator raises the checked UtilEvalError, whereas the numeric
     * unary helpers throw InterpreterError.
     */
    static boolean booleanUnaryOperation(Boolean operand_, String kind)
            throws UtilEvalError {
        boolean operand = operand_.booleanValue();
        if (BOOL.equals(kind))
            return !operand;
        else
            throw new UtilEvalError("Operator inappropriate for boolean:\n"
                    + kind + operand_);
    }

    /**
     * Only "+" and "-" apply. Under Java int arithmetic, negating Integer.MIN_VALUE leaves it
     * unchanged.
     */
    static int intUnaryOperation(Integer operand_, String kind) {
        int operand = operand_.intValue();
        if ("+".equals(kind))
            return operand;
        else if ("-".equals(kind))
            return -operand;
        else
            throw new InterpreterError("bad integer unaryOperation:\n" + kind
                    + operand_);
    }

    static long longUnaryOperation(Long operand_, String kind) {
        long operand = operand_.longValue();
        if ("+".equals(kind))
            return operand;
        else if ("-".equals(kind))
            return -operand;
        else
            throw new InterpreterError("bad long unaryOperation:\n" + kind
                    + operand_);
    }

    static float floatUnaryOperation(Float operand_, String kind) {
        float operand = operand_.floatValue();
        if ("+".equals(kind))
            return operand;
        else if ("-".equals(kind))
            return -operand;
        else
            throw new InterpreterError("bad float unaryOperation:\n" + kind
                    + operand_);
    }

    static double doubleUnaryOperation(Double operand_, String kind) {
        double operand = operand_.doubleValue();
        if ("+".equals(kind))
            return operand;
        else if ("-".equals(kind))
            return -operand;
        else
            throw new InterpreterError("bad double unaryOperation:\n" + kind
                    + operand_);
    }

    /**
     * "+" returns the same instance, and "-" yields a new negated BigDecimal with the same scale.
     */
    static BigDecimal bigDecimalUnaryOperation(BigDecimal operand_, String kind) {
        if ("+".equals(kind))
            return operand_;
        else if ("-".equals(kind))
            return operand_.negate();
        else
            throw new InterpreterError("bad bigDecimal unaryOperation:\n"
                    + kind + operand_);
    }

    /**
     * If either operand is a BigDecimal or Double, promote both operands to
     * BigDecimal or Double.
     */
    private static Object[] promotePrimitives(Object lhs, Object rhs) {
        // Primitive markers skip promotion entirely, so a marker paired with a Variable returns
        // the Variable without unwrapping it.
        if (lhs instanceof Primitive || rhs instanceof Primitive) {
            return new Object[] { lhs, rhs };
        }

        /*
         * Unwrap any Variable values.
         */
        while (lhs instanceof Variable)
            lhs = ((Variable) lhs).getValue();

        // The loop runs because a Variable's value may itself be a Variable. Unwrapping comes
        // before the type checks below so they see the stored value.
        while (rhs instanceof Variable)
            rhs = ((Variable) rhs).getValue();

        /*
         * Promote Character to String, Byte and Short to Integer
         */
        lhs = promoteCharByteShort(lhs);
        rhs = promoteCharByteShort(rhs);

        /*
         * Date与String 类型转换问题。
         */
        if ((lhs instanceof Date) && (!(rhs instanceof Date))) {
            // A Date next to any non-Date makes the other side a Date by parsing its string form.
            // Unparsable text becomes the current time, so "abc" == someDate is compared against
            // the present moment.
            rhs = string2Date(rhs.toString());
        } else if ((rhs instanceof Date) && (!(lhs instanceof Date))) {
            lhs = string2Date(lhs.toString());
        }

        if (lhs instanceof Number && rhs instanceof Number) {
            // BigDecimal outranks Double, Double outranks Long, and two other differing numeric
            // classes both become BigDecimal. Integer 1 with Double 2.5 gives Double 1.0 and 2.5,
            // while Integer 1 with Float 2.5 gives BigDecimal 1 and 2.5. Matching classes, such as
            // two Floats, are left as they are.
            if (lhs instanceof BigDecimal || rhs instanceof BigDecimal) {
                // This branch converts via toString, so 0.1 stays 0.1, as in the mixed-type
                // branch below.
                if (!(lhs instanceof BigDecimal))
                    lhs = new BigDecimal(lhs.toString());
                if (!(rhs instanceof BigDecimal))
                    rhs = new BigDecimal(rhs.toString());
            } else if (lhs instanceof Double || rhs instanceof Double) {
                if (!(lhs instanceof Double))
                    lhs = new Double(((Number) lhs).doubleValue());

                if (!(rhs instanceof Double))
                    rhs = new Double(((Number) rhs).doubleValue());
            } else if (lhs instanceof Long || rhs instanceof Long) {
                if (!(lhs instanceof Long))
                    lhs = new Long(((Number) lhs).longValue());
                if (!(rhs instanceof Long))
                    rhs = new Long(((Number) rhs).longValue());
            } else if (lhs.getClass() != rhs.getClass()) {
                // Promote to BigDecimals anyhow
                lhs = new BigDecimal(lhs.toString());
                rhs = new BigDecimal(rhs.toString());
            }
        }
        
        // Both Dates are replaced by new Date instances with the same time, so later steps work on
        // copies.
        if ((lhs instanceof Date) && (rhs instanceof Date))  {
            lhs = new Date(((Date)lhs).getTime());
            rhs = new Date(((Date)rhs).getTime());
        }
        
        // A CharSequence on either side turns both operands into Strings. "5" - 3 becomes "5" and
        // "3" and is later computed as 2 through string2Number, while "5" + 3 gives "53".
        if (lhs instanceof CharSequence || rhs instanceof CharSequence) {
            lhs = (lhs != Primitive.NULL) ? lhs.toString() : lhs;
            rhs = (rhs != Primitive.NULL) ? rhs.toString() : rhs;
        }

        return new Object[] { lhs, rhs };
    }
    
    /**
     * Convert a string to a java.util.Date.
     */
    private static Date string2Date(String dateStr) {
        // Missing text, or text that neither format parses, yields the current time instead of
        // null, so callers get a Date.
        if (dateStr == null)
        	return new Date();
        
        Date date = null;
        // The first attempt catches any Exception. The second catches only ParseException, which
        // is logged as a warning before the fallback.
        try {
			date = FunctionHelper.Date_FORMAT.parse(dateStr);
    	} catch (Exception ex) {
			// 解析失败时再用 Date_FORMAT1 尝试解析
			try {
				date = FunctionHelper.Date_FORMAT1.parse(dateStr);
			} catch (ParseException ex_) {
				FRContext.getLogger().log(Level.WARNING, ex_.getMessage(), ex_);
			}
		}
        
        return date == null ? new Date() : date;
    }
    
    /**
     * Convert a string to an Integer or a Double; null if it is not a number.
     */
    private static Number string2Number(String numberStr) {
        
        // Empty and null text count as 0, which makes "" - "5" equal -5.
        if (numberStr == null || ComparatorUtils.equals(numberStr, "")) {
            return new Integer(0);
        }

        Number number = null;
        try {
            // Only unsigned digit strings become Integer. "2147483648" overflows there and falls
            // back to Double. "-12" and "1.5" become Double.
            if (numberStr.matches("\\d+")) {
                try {
                    number = Integer.valueOf(numberStr);
                } catch (NumberFormatException e) {
                    number = Double.valueOf(numberStr);
                }
            } else {
                // Double.valueOf also accepts forms such as "1e3", which gives 1000.0. Text it
                // rejects makes the method return null, which leaves the operands as strings.
                number = Double.valueOf(numberStr);
            }
        } catch (NumberFormatException e) {
            return null;
        }
            
        return number;
    }
    

    /*
     * Promote Character to String, Byte and Short to Integer
     */
    static Object promoteCharByteShort(Object val) {
        // Character becomes a one-letter String and Byte or Short becomes Integer, so 'a' + "b"
        // concatenates to "ab" and (short)3 + 4 is Integer 7. Other values pass through untouched.
        if ( val instanceof Character )
            return (( Character )val).toString();
        else
        if ( val instanceof Byte || val instanceof Short )
            return new Integer( ((Number)val).intValue() );
        else
            return val;
    }

}
