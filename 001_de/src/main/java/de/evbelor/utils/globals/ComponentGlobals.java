/*
 * Holds shared int codes for appearance states and component kinds, plus regular-expression
 * strings for value specs, variable placeholders, conditions and assignment formulas. Identifiers
 * are a letter followed by letters or digits. Decimals take an optional sign and a point or comma
 * separator, e.g. "-2,5".
 */
package de.evbelor.utils.globals;

public class ComponentGlobals
{

	// appearance
	public final static int APPEARANCE_STANDARD = 0;
	public final static int APPEARANCE_HOVER = 1;
	public final static int APPEARANCE_PRESSED = 2;

	// component types
	public final static int STATIC_COMPONENT = 0;
	public final static int INDICATOR_COMPONENT = 1;
	public final static int CONTROL_COMPONENT_SIMPLE = 2;
	public final static int CONTROL_COMPONENT_COMPLEX = 3;

	// formatting
	// regexp for dec value(s)
	public final static String REGEXP_DEC_DIGIT = "(-?\\d+([\\.,]\\d+)?)";	// simple dec

	/**
	 * Two decimals joined by a hyphen with optional spaces, e.g. "1.5 - 3". Groups 1 and 3 hold
	 * the ends, because group 2 is the first number's fraction. In "-2 - -1" each leading minus is
	 * read as a sign.
	 */
	public final static String REGEXP_DEC_RANGE = "(-?\\d+([\\.,]\\d+)?)\\p{Space}*-\\p{Space}*(-?\\d+([\\.,]\\d+)?)";

	/**
	 * A comparison prefix then a decimal, e.g. ">= 10"; ">=5" also matches, because the regex
	 * backtracks from ">" to ">=".
	 */
	public final static String REGEXP_DEC_LIMIT = "(>|>=|<|<=)\\p{Space}*(-?\\d+([\\.,]\\d+)?)";

	public final static String REGEXP_DEC_ALL = REGEXP_DEC_DIGIT + "|" + REGEXP_DEC_RANGE + "|" + REGEXP_DEC_LIMIT;

	// regexp for hex value(s)
	public final static String REGEXP_HEX_DIGIT = "0x[0-9a-fA-F]+";			// simple hex

	/**
	 * e.g. "0x0A-0xFF"; the "0x" prefix must be lowercase, while the digits may be either case.
	 */
	public final static String REGEXP_HEX_RANGE = "0x[0-9a-fA-F]+\\p{Space}*-\\p{Space}*0x[0-9a-fA-F]+";

	public final static String REGEXP_HEX_LIMIT = "(>|>=|<|<=)\\p{Space}*0x[0-9a-fA-F]+";

	public final static String REGEXP_HEX_ALL = REGEXP_HEX_DIGIT + "|"+REGEXP_HEX_RANGE + "|" + REGEXP_HEX_LIMIT;

	// general regexp
	public final static String REGEXP_DIGIT = REGEXP_DEC_DIGIT + "|"+REGEXP_HEX_DIGIT;

	public final static String REGEXP_RANGE = REGEXP_DEC_RANGE + "|" + REGEXP_HEX_RANGE;

	public final static String REGEXP_LIMIT = REGEXP_DEC_LIMIT + "|" + REGEXP_HEX_LIMIT;

	public final static String REGEXP_DEFAULT = "default";

	/**
	 * Joins every decimal and hex form and the literal "default" into one alternation.
	 */
	public final static String REGEXP_ALL = "^"
			/* dec */  + REGEXP_DEC_DIGIT
			/* range */+ "|" + REGEXP_DEC_RANGE
			/* limit */+ "|" + REGEXP_DEC_LIMIT
			/* hex */  +"|"
			/* hex */  +REGEXP_HEX_DIGIT
			/* range */+ "|"+REGEXP_HEX_RANGE
			/* limit */+ "|"+REGEXP_HEX_LIMIT
			/* dec&hex default */ +"|" + REGEXP_DEFAULT
			+"$";  



	// address
	public final static String REGEXP_ADDRESS = "[a-zA-Z]+[a-zA-Z0-9]*";

	/**
	 * Same text as REGEXP_DEFAULT.
	 */
	public final static String DEFAULT_ADDRESS = "default";

	// variable
	public final static String REGEXP_VALUE = "\\[[a-zA-Z]+[a-zA-Z0-9]*;[0#]+(?:\\.[0#]+)?\\]";


	// conditions

	public final static String CONDITION_0 = "^[a-zA-Z]+[a-zA-Z0-9]* = (-?\\d+([\\.,]\\d+)?)$";
	/**
	 * Conditions need exactly one space on each side of the operator: "temp <> 5" matches,
	 * "temp<>5" does not. Group 1 holds the number.
	 */
	public final static String CONDITION_0_1 = "^[a-zA-Z]+[a-zA-Z0-9]* <> (-?\\d+([\\.,]\\d+)?)$";

	/**
	 * Operators are literal, so "a <= 3" matches only CONDITION_2 and never CONDITION_1.
	 */
	public final static String CONDITION_1 = "^[a-zA-Z]+[a-zA-Z0-9]* < (-?\\d+([\\.,]\\d+)?)$";
	public final static String CONDITION_2 = "^[a-zA-Z]+[a-zA-Z0-9]* <= (-?\\d+([\\.,]\\d+)?)$";
	public final static String CONDITION_3 = "^[a-zA-Z]+[a-zA-Z0-9]* > (-?\\d+([\\.,]\\d+)?)$";
	public final static String CONDITION_4 = "^[a-zA-Z]+[a-zA-Z0-9]* >= (-?\\d+([\\.,]\\d+)?)$";

	/**
	 * Both sides are identifiers, e.g. "level = limit".
	 */
	public final static String CONDITION_5 = "^[a-zA-Z]+[a-zA-Z0-9]* = [a-zA-Z]+[a-zA-Z0-9]*$";
	public final static String CONDITION_5_1 = "^[a-zA-Z]+[a-zA-Z0-9]* <> [a-zA-Z]+[a-zA-Z0-9]*$";

	public final static String CONDITION_6 = "^[a-zA-Z]+[a-zA-Z0-9]* < [a-zA-Z]+[a-zA-Z0-9]*$";
	public final static String CONDITION_7 = "^[a-zA-Z]+[a-zA-Z0-9]* <= [a-zA-Z]+[a-zA-Z0-9]*$";
	public final static String CONDITION_8 = "^[a-zA-Z]+[a-zA-Z0-9]* > [a-zA-Z]+[a-zA-Z0-9]*$";
	public final static String CONDITION_9 = "^[a-zA-Z]+[a-zA-Z0-9]* >= [a-zA-Z]+[a-zA-Z0-9]*$";

	/**
	 * Two-sided bounds; "0 <= x < 10" matches CONDITION_11, with groups 1 and 3 holding the lower
	 * and upper bound.
	 */
	public final static String CONDITION_10 = "^(-?\\d+([\\.,]\\d+)?) < [a-zA-Z]+[a-zA-Z0-9]* < (-?\\d+([\\.,]\\d+)?)$";
	public final static String CONDITION_11 = "^(-?\\d+([\\.,]\\d+)?) <= [a-zA-Z]+[a-zA-Z0-9]* < (-?\\d+([\\.,]\\d+)?)$";
	public final static String CONDITION_12 = "^(-?\\d+([\\.,]\\d+)?) < [a-zA-Z]+[a-zA-Z0-9]* <= (-?\\d+([\\.,]\\d+)?)$";
	public final static String CONDITION_13 = "^(-?\\d+([\\.,]\\d+)?) <= [a-zA-Z]+[a-zA-Z0-9]* <= (-?\\d+([\\.,]\\d+)?)$";


	// formulas
	public final static String FORMULA_0 = "^$";

	/**
	 * FORMULA_0 above matches only the empty string. Assignment uses ":=", e.g. "x := 4".
	 */
	public final static String FORMULA_1 = "^[a-zA-Z]+[a-zA-Z0-9]* := (-?\\d+([\\.,]\\d+)?)$";

	/**
	 * e.g. "x := y + 1.5"; the plus is escaped because it is a regex quantifier.
	 */
	public final static String FORMULA_2 = "^[a-zA-Z]+[a-zA-Z0-9]* := [a-zA-Z]+[a-zA-Z0-9]* \\+ (-?\\d+([\\.,]\\d+)?)$";
	public final static String FORMULA_3 = "^[a-zA-Z]+[a-zA-Z0-9]* := [a-zA-Z]+[a-zA-Z0-9]* - (-?\\d+([\\.,]\\d+)?)$";
	/**
	 * Operand order reversed from FORMULA_3, e.g. "x := 10 - y".
	 */
	public final static String FORMULA_4 = "^[a-zA-Z]+[a-zA-Z0-9]* := (-?\\d+([\\.,]\\d+)?) - [a-zA-Z]+[a-zA-Z0-9]*$";
}
