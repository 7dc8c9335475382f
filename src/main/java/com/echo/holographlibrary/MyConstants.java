package com.echo.holographlibrary;

/**
 * Public static and not final, so an assignment anywhere changes the value for every later reader
 * in the process.
 */
public class
MyConstants 
{
	
	//Const.
	public static float RadiusToWidth_Ratio =  (float) 0.75; //Ratio, Actual space for radius.
	public static float TextToWidth_Ratio =  (float) 0.25; //Ratio, Actual space for Texts.
	public static float CircleToWidth_Ratio =  (float) 0.012; //Ratio, Actual space for circles.
	public static float LineToWidth_Ratio =  (float) 0.005; //Ratio, Actual space for line width.
	public static float LineLengthToWidth_Ratio =  (float) 0.1; //Ratio, Actual space for upper and lower lines.
	public static float Line2LengthToWidth_Ratio =  (float) 0.07; // Ratio, Actual space for front line.
	public static float TextSeperatorToWidth_Ratio =  (float) 0.02; //Ratio, Actual space between 2 text.
	/**
	 * Above 1, unlike the other ratios: a bound scaled by it grows by 5%, e.g. 100 becomes 105.
	 */
	public static float TextBoundAdditional_Ratio =  (float) 1.05; //Ratio, Actual space around text.
	
	public static float TextBoundIntersectionSpace_Ratio =  (float) 0.02; //Ratio, Actual space around text.
	
	//Animation Time, In MilliSeconds
	public static int FirstAnimationTime = 1000; 
	
	public static float StorageTextMargin_Ratio = (float) 0.03;
	
	
	
	
}
