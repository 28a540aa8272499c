package com.syrerio.tsm.ve.util;

import com.ibm.flr.api.exceptions.FlrapiException;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.apache.logging.log4j.Level;

/**
 * Static helpers that format and parse numbers with locale or explicit separators. Each method
 * builds its own NumberFormat because NumberFormat instances are not thread-safe, so no formatter
 * state is shared between calls.
 */
public class TsmNumber
{

    // ***************************************************************************
    // Method:       formatInteger
    //
    // Description:  Formats an integer string according to the given locale.
    //               Returns the input unchanged if it cannot be parsed.
    //
    // ***************************************************************************
    public static String formatInteger(
			String num,
			Locale locale)
    {
    	NumberFormat nf = NumberFormat.getNumberInstance(locale); 
    	String result = num;
        try 
        { 
        	// parse reads the longest leading number and ignores the rest, so "12abc" gives 12.
        	// Empty, non-numeric or null input ends in the catch, and the input is returned
        	// unchanged.
        	Number nv = nf.parse(num);
        	// intValue drops the fraction and wraps outside int range. In an English locale
        	// "1,234.7" becomes "1,234".
        	result = nf.format(nv.intValue());
        } 
        catch (Exception ex) 
        {
            // TODO: Handle errors.
        	result = num;
        }

        return result;
    }

    // ***************************************************************************
    // Method:       formatFloat
    //
    // Description:  Formats a float string according to the given locale.
    //               Returns the input unchanged if it cannot be parsed.
    //
    // ***************************************************************************
    public static String formatFloat(
			String num,
			Locale locale)
    {
    	NumberFormat nf = NumberFormat.getNumberInstance(locale); 
    	String result = num;
        try 
        {
        	// Float.valueOf uses Java syntax, not the locale. "1,5" fails and comes back
        	// unchanged, while "1.5" with a German locale becomes "1,5".
        	Float f = Float.valueOf(num);
        	// The default number format keeps at most three fraction digits, so 3.14159 prints as
        	// "3.142" in English.
        	result = nf.format(f.floatValue());
        } 
        catch (Exception ex) 
        {
            // TODO: Handle errors.
        	result = num;
        }

        return result;
    }

    // ***************************************************************************
    // Method:       formatFloat
    //
    // Description:  Formats a float according to the given locale.
    //
    // ***************************************************************************
    public static String formatFloat(
			float num,
			Locale locale)
    {
    	NumberFormat nf = NumberFormat.getNumberInstance(locale); 
    	// Stays null only if formatting throws.
    	String result = null;
        try 
        {
        	Float f = num;
        	result = nf.format(f.floatValue());
        } 
        catch (Exception ex) 
        {
        	
        }

        return result;
    }

    // ***************************************************************************
    // Method:       formatDouble
    //
    // Description:  Formats a double according to the given locale.
    //
    // ***************************************************************************
    public static String formatDouble(
			double num,
			Locale locale)
    {
    	NumberFormat nf = NumberFormat.getNumberInstance(locale); 
    	String result = null;
        try 
        {
        	Double d = num;
        	result = nf.format(d.doubleValue());
        } 
        catch (Exception ex) 
        {
        	
        }

        return result;
    }

    // ***************************************************************************
    // Method:       formatLong
    //
    // Description:  Formats a long string according to the given locale.
    //               Returns the input unchanged if it cannot be parsed.
    //
    // ***************************************************************************
    public static String formatLong(
			String num,
			Locale locale)
    {
    	NumberFormat nf = NumberFormat.getNumberInstance(locale); 
    	String result = num;
        try 
        {
        	Number nv = nf.parse(num);
        	// longValue truncates the fraction toward zero.
        	result = nf.format(nv.longValue());
        } 
        catch (Exception ex) 
        {
            // TODO: Handle errors.
        	result = num;
        }

        return result;
    }

    // ***************************************************************************
    // Method:       formatDouble
    //
    // Description:  Formats a double string according to the given locale.
    //               Returns the input unchanged if it cannot be parsed.
    //
    // ***************************************************************************
    public static String formatDouble(
			String num,
			Locale locale)
    {
    	NumberFormat nf = NumberFormat.getNumberInstance(locale); 
    	String result = num;
        try 
        {
        	Number nv = nf.parse(num);
        	// The fraction is kept but rounded to three digits by the default format.
        	result = nf.format(nv.doubleValue());
        } 
        catch (Exception ex) 
        {
            // TODO: Handle errors.
        	result = num;
        }

        return result;
    }

    // ***************************************************************************
    // Method:       formatShort
    //
    // Description:  Formats a short integer string according to the given locale.
    //               Returns the input unchanged if it cannot be parsed.
    //
    // ***************************************************************************
    public static String formatShort(
			String num,
			Locale locale)
    {
    	NumberFormat nf = NumberFormat.getNumberInstance(locale); 
    	String result = num;
        try 
        {
        	Number nv = nf.parse(num);
        	// shortValue keeps only the low 16 bits, so 70000 becomes 4464.
        	result = nf.format(nv.shortValue());
        } 
        catch (Exception ex) 
        {
            // TODO: Handle errors.
        	result = num;
        }

        return result;
    }

    /**
     * Returns -1, 0 or 1 by numeric order of two decimal int strings. Null, blanks, spaces,
     * fractions and values outside int range make parseInt throw NumberFormatException. That is
     * rethrown as FlrapiException naming both inputs.
     */
    public static int compare(String toCompareValue, String anotherString)
    throws FlrapiException
    {
	    int result = 0;
	    try
	    {
	        int v1 = Integer.parseInt(toCompareValue);
	        int v2 = Integer.parseInt(anotherString); 
	
	        if (v1 < v2)
	        {
	            result = -1;
	        }
	        else
	        {
	        	if (v1 == v2)
	        	{
	        	    result = 0;
	        	}
	        	else
	        	{
	        	    result = 1;
	        	}
	        }
	    }
	    catch (NumberFormatException nfe)
	    {
	        throw new FlrapiException("Expecting integers: " + toCompareValue + ", " + anotherString, nfe);
	    }
    
    	return result;
    }
    // ***************************************************************************
    // Method:       unformatInteger
    //
    // Description:  Converts a formatted integer value to an unformatted
    //				 integer value, e.g. 131,072 with a comma grouping
    //				 separator becomes 131072.
    //
    // ***************************************************************************
    public static String unformatInteger(String value, char groupingSeparator, char decimalSeparator)
    {
    	FLRTrace.entry("value=" + value + " groupingSeparator='" + groupingSeparator + "' decimalSeparator='" + decimalSeparator + "'");
	    	
  		// Only the two separators are overridden. The minus sign, the other symbols and the
  		// pattern from new DecimalFormat() come from the default locale.
  		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    	
   		dfs.setGroupingSeparator(groupingSeparator);
   		dfs.setDecimalSeparator(decimalSeparator);
    	
    	DecimalFormat df = new DecimalFormat();
    	df.setDecimalFormatSymbols(dfs);
    	
    	String result = null;
    	try
    	{
    		Number n = df.parse(value);
    		// The fraction is dropped, so "131,072.9" gives "131072". Only ParseException is
    		// handled; a failed parse logs and returns value unchanged.
    		result = "" + n.longValue();
    	}
    	catch (ParseException pe)
    	{
   			FLRLog.log(Level.ERROR, pe);
    		result = value;
    	}
    	
    	FLRTrace.exit("result=" + result);
    	return result;
    }
    
    // ***************************************************************************
    // Method:       parseDouble
    //
    // Description:  Converts a formatted double value to an unformatted
    //				 double value, e.g. 131,072.23 with a comma grouping
    //				 separator and a period decimal separator becomes 131072.23.
    //
    // ***************************************************************************
    public static double parseDouble(String value, char groupingSeparator, char decimalSeparator)
    {
    	FLRTrace.entry("value=" + value + " groupingSeparator='" + groupingSeparator + "' decimalSeparator='" + decimalSeparator + "'");
	    	
  		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    	
   		dfs.setGroupingSeparator(groupingSeparator);
   		dfs.setDecimalSeparator(decimalSeparator);
    	
    	DecimalFormat df = new DecimalFormat();
    	df.setDecimalFormatSymbols(dfs);
    	
    	double result = 0;
    	try
    	{
    		Number n = df.parse(value);
    		result = n.doubleValue();
    	}
    	catch (ParseException pe)
    	{
   			FLRLog.log(Level.ERROR, pe);
    		// A failed parse returns 0, the same as parsing "0", so the return value alone cannot
    		// tell them apart.
    		result = 0;
    	}
    	
    	FLRTrace.exit("result=" + result);
    	return result;
    }
    
    // ***************************************************************************
    // Method:       parseFloat
    //
    // Description:  Converts a formatted float value to an unformatted
    //				 float value, e.g. 131,072.23 with a comma grouping
    //				 separator and a period decimal separator becomes 131072.23.
    //
    // ***************************************************************************
    public static float parseFloat(String value, char groupingSeparator, char decimalSeparator)
    {
    	FLRTrace.entry("value=" + value + " groupingSeparator='" + groupingSeparator + "' decimalSeparator='" + decimalSeparator + "'");
	    	
  		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    	
   		dfs.setGroupingSeparator(groupingSeparator);
   		dfs.setDecimalSeparator(decimalSeparator);
    	
    	DecimalFormat df = new DecimalFormat();
    	df.setDecimalFormatSymbols(dfs);
    	
    	float result = Float.valueOf(0);
    	try
    	{
    		Number n = df.parse(value);
    		// A float holds about 7 significant digits. "131,072.23" is stored as 131072.234375
    		// and prints as 131072.23.
    		result = n.floatValue();
    	}
    	catch (ParseException pe)
    	{
   			FLRLog.log(Level.ERROR, pe);
    		result = Float.valueOf(0);
    	}
    	
    	FLRTrace.exit("result=" + result);
    	return result;
    }
    
    // ***************************************************************************
    // Method:       parseLong
    //
    // Description:  Converts a formatted long value to an unformatted
    //				 long value, e.g. 131,072 with a comma grouping
    //				 separator becomes 131072.
    //
    // ***************************************************************************
    public static long parseLong(String value, char groupingSeparator, char decimalSeparator)
    {
    	FLRTrace.entry("value=" + value + " groupingSeparator='" + groupingSeparator + "' decimalSeparator='" + decimalSeparator + "'");
	    	
  		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    	
   		dfs.setGroupingSeparator(groupingSeparator);
   		dfs.setDecimalSeparator(decimalSeparator);
    	
    	DecimalFormat df = new DecimalFormat();
    	df.setDecimalFormatSymbols(dfs);
    	
    	long result = 0;
    	try
    	{
    		Number n = df.parse(value);
    		// The fraction is truncated toward zero, so "-1.9" gives -1.
    		result = n.longValue();
    	}
    	catch (ParseException pe)
    	{
   			FLRLog.log(Level.ERROR, pe);
    		result = 0;
    	}
    	
    	FLRTrace.exit("result=" + result);
    	return result;
    }


}
