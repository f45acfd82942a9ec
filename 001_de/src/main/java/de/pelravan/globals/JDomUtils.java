/*
 * Reads typed values from JDOM element attributes or from plain strings, returning the caller's
 * default when the attribute or string is absent. Conversion failures are caught and ignored, and
 * the default is returned instead.
 */
package de.pelravan.globals;

import java.awt.Color;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;
import org.jdom.Namespace;

public class JDomUtils
{
	public static Color getColorFromAttribute(Element node, String name,
			Color ret)
	{
		Attribute a;
		if ((a = node.getAttribute(name)) != null)
			try
			{
				// The attribute is parsed as a decimal int, and Color(int) uses its low 24 bits as
				// RGB with full alpha. For example, "16711680" (0xFF0000) gives pure red.
				ret = new Color(a.getIntValue());
			}
			catch (DataConversionException e)
			{
			}
		return ret;
	}

	public static boolean getBooleanFromAttribute(Element node, String name,
			boolean ret)
	{
		Attribute a;
		if ((a = node.getAttribute(name)) != null)
			try
			{
				ret = a.getBooleanValue();
			}
			catch (DataConversionException e)
			{
			}
		return ret;
	}

	public static String getStringFromAttribute(Element node, String name,
			String ret)
	{
		// JDOM itself returns ret when the attribute is missing, so no explicit null check is
		// needed.
		return node.getAttributeValue(name, ret);
	}

	public static int getIntegerFromAttribute(Element node, String name, int ret)
	{
		Attribute a;
		if ((a = node.getAttribute(name)) != null)
			try
			{
				ret = a.getIntValue();
			}
			catch (DataConversionException e)
			{
			}
		return ret;
	}

	public static int getIntegerFromAttribute(Element node, String name,
			Namespace n, int ret)
	{
		Attribute a;
		// This works like the int variant above, but the lookup is restricted to attributes in
		// namespace n.
		if ((a = node.getAttribute(name, n)) != null)
			try
			{
				ret = a.getIntValue();
			}
			catch (DataConversionException e)
			{
			}
		return ret;
	}

	public static long getLongFromAttribute(Element node, String name, long ret)
	{
		Attribute a;
		if ((a = node.getAttribute(name)) != null)
			try
			{
				ret = a.getLongValue();
			}
			catch (DataConversionException e)
			{
			}
		return ret;
	}

	public static float getFloatFromAttribute(Element node, String name,
			float ret)
	{
		Attribute a;
		if ((a = node.getAttribute(name)) != null)
			try
			{
				ret = a.getFloatValue();
			}
			catch (DataConversionException e)
			{
			}
		return ret;
	}
	
	public static double getDoubleFromAttribute(Element node, String name,
			double ret)
	{
		Attribute a;
		if ((a = node.getAttribute(name)) != null)
			try
			{
				ret = a.getDoubleValue();
			}
			catch (DataConversionException e)
			{
			}
		return ret;
	}

	/**
	 * These string helpers mirror the attribute readers for values already extracted. Null or
	 * unparseable input leaves ret unchanged.
	 */
	public static int getAsInt(String s, int ret)
	{
		if (s != null)
			try
			{
				ret = Integer.parseInt(s);
			}
			catch (NumberFormatException e)
			{
			}
		return ret;
	}
	
	public static long getAsLong(String s, long ret)
	{
		if (s != null)
			try
			{
				ret = Long.parseLong(s);
			}
			catch (NumberFormatException e)
			{
			}
		return ret;
	}
	
	public static boolean getAsBool(String s, boolean ret)
	{
		// Unlike its siblings, this never keeps the default for non-null input. parseBoolean gives
		// true only for "true" in any case, so "yes" yields false.
		if (s != null)
			ret = Boolean.parseBoolean(s);
		return ret;
	}

	public static double getAsDouble(String s, double ret)
	{
		if (s != null)
			try
			{
				ret = Double.parseDouble(s);
			}
			catch (NumberFormatException e)
			{
			}
		return ret;
	}
	
	public static float getAsFloat(String s, float ret)
	{
		if (s != null)
			try
			{
				ret = Float.parseFloat(s);
			}
			catch (NumberFormatException e)
			{
			}
		return ret;
	}

	public static Color getAsColor(String s, Color ret)
	{
		if (s != null)
			try
			{
				// This uses the same decimal-to-RGB rule as getColorFromAttribute, so a hex string
				// such as "FF0000" fails to parse and ret is kept.
				ret = new Color(Integer.parseInt(s));
			}
			catch (NumberFormatException e)
			{
			}
		return ret;
	}
	
	public static String getAsString(String s, String ret)
	{
		if (s == null)
			return ret;
		return s;
	}
}
