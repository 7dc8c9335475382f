/*
 * Runs a four-digit passcode keypad in one of three modes, picked by the "RequestType1" extra. Set
 * mode asks for a passcode twice and returns the confirmed one as the "Passcode" result. Change
 * mode first checks the old passcode, then runs the same two-entry step. Grant-access mode checks
 * one entry against the stored passcode and records the grant. Each digit button writes into
 * achTempPasscode at nSelectedBox, and updateCurrentBox moves on. Once all four bDigitSet flags
 * are true, HandlePasscode judges the entry, moves the stage flags on and clears the boxes.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;

public class PassCodeInputActivity extends Activity
{
	Context mContext = this;
	TextView tvTitle;
	/**
	 * Index 0 to 3 of the box that takes the next digit; it wraps from 3 back to 0.
	 */
	int nSelectedBox;
	/**
	 * Holds the first entry so the second entry can be compared with it.
	 */
	char[] achPasscode;
	/**
	 * Digits being typed; '\0' marks an empty slot after a reset or delete.
	 */
	char[] achTempPasscode;
	EditText[] etArray;
	Button tempButton;
	boolean secondEntry,isChangePasscode,isOldPassVerified,isGrantAccess;
	/**
	 * A second value accepted as the old passcode in change mode, taken from the
	 * "tempChangedPasscode" extra.
	 */
	private String tempPasscode="";
	G9Utility oUtility;
	G9SharedPreferences oSharedPreferences;
	G9Log oG9Log;
	boolean[] bDigitSet;
	
	@Override
   protected void onCreate(Bundle savedInstanceState)
	{
      super.onCreate(savedInstanceState);
      setContentView(R.layout.passcode_input);
      
      oUtility=new G9Utility(this);
      oSharedPreferences=G9SharedPreferences.getInstance(this);
      oG9Log=new G9Log();
      oG9Log.prepareLogSession(PassCodeInputActivity.class);
      
      if(!oUtility.bIsTablet())
      {
	  	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      
      // The on-screen keypad is the only input, so the system keyboard stays hidden.
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	  
      tvTitle=(TextView)findViewById(R.id.tvTitle);
      
      // Missing extras give 0, which is compared with RequestType ordinals. A value matching no
      // mode leaves both flags false, so input follows the set flow but the title is not set.
      int requestType=this.getIntent().getIntExtra("RequestType1", 0);
      
      tempPasscode=this.getIntent().getStringExtra("tempChangedPasscode");

      if(requestType==PasscodeSettingsActivity.RequestType.SetPasscode.ordinal())
      {
		  isChangePasscode=false;
		  isGrantAccess=false;
	      tvTitle.setText(getText(R.string.EnterPasscodeTitle));
      }
      else if(requestType==PasscodeSettingsActivity.RequestType.ChangePasscode.ordinal())
      {
    	  isChangePasscode=true;
    	  isGrantAccess=false;
	      tvTitle.setText(getText(R.string.EnterOldPasscodeTitle));
      }
      else if(requestType==PasscodeSettingsActivity.RequestType.GrantAccess.ordinal())
      {
    	  isChangePasscode=false;
		  isGrantAccess=true;
		  tvTitle.setText(getText(R.string.EnterPasscodeTitle));
      }
      
      achPasscode=new char[4];
      achTempPasscode=new char[4];
      etArray=new EditText[4];
      etArray[0]=(EditText)findViewById(R.id.etDidit1);
      etArray[1]=(EditText)findViewById(R.id.etDidit2);
      etArray[2]=(EditText)findViewById(R.id.etDidit3);
      etArray[3]=(EditText)findViewById(R.id.etDidit4);
      etArray[0].setClickable(true);
	  etArray[1].setClickable(true);
	  etArray[2].setClickable(true);
	  etArray[3].setClickable(true);
	  // Only the typed digits survive recreation. secondEntry and isOldPassVerified are reset
	  // below, so the current stage starts over.
	  if(savedInstanceState != null){
         	achTempPasscode=savedInstanceState.getCharArray("SavedTempPasscode");
      }
	  bDigitSet=new boolean[4];

	   bDigitSet[0]=!oUtility.isNullOrEmpty(String.valueOf(achTempPasscode[0]));
	   bDigitSet[1]=!oUtility.isNullOrEmpty(String.valueOf(achTempPasscode[1]));
	   bDigitSet[2]=!oUtility.isNullOrEmpty(String.valueOf(achTempPasscode[2]));
	   bDigitSet[3]=!oUtility.isNullOrEmpty(String.valueOf(achTempPasscode[3]));
		
      etArray[0].requestFocus();
      nSelectedBox=0;
      secondEntry=false;
      isOldPassVerified=false;
      
      // Tapping a box moves the cursor there, so the next digit overwrites that slot.
      etArray[0].setOnFocusChangeListener(new View.OnFocusChangeListener()
      {    
         public void onFocusChange(View v, boolean hasFocus)
         {    
 	    	   if(hasFocus)
 	    	   {
 	    		  etArray[0].requestFocus();
 	    		  nSelectedBox=0;
 	    	   }
         }   
         });
      etArray[1].setOnFocusChangeListener(new View.OnFocusChangeListener()
      {    
         public void onFocusChange(View v, boolean hasFocus)
         {    
 	    	   if(hasFocus)
 	    	   {
 	    		  etArray[1].requestFocus();
 		    	  nSelectedBox=1;
 	    	   }
         }   
         });
      etArray[2].setOnFocusChangeListener(new View.OnFocusChangeListener()
      {    
         public void onFocusChange(View v, boolean hasFocus)
         {    
 	    	   if(hasFocus)
 	    	   {
 	    		  etArray[2].requestFocus();
 		    	  nSelectedBox=2;
 	    	   }
         }   
         });
      etArray[3].setOnFocusChangeListener(new View.OnFocusChangeListener()
      {    
          public void onFocusChange(View v, boolean hasFocus)
          {    
  	    	   if(hasFocus)
  	    	   {
  	    		  etArray[3].requestFocus();
  		    	  nSelectedBox=3;
  	    	   }
          }   
          });
  }
	/**
	 * Keeps partly typed digits across recreation; onCreate reads them back under the same key.
	 */
	protected void onSaveInstanceState(Bundle outState)
	{
 		outState.putCharArray("SavedTempPasscode", achTempPasscode);
 		super.onSaveInstanceState(outState);
	}

   /**
    * Set mode example: entering 1234 copies it to achPasscode, sets the title to confirm and sets
    * secondEntry. Entering 1234 again returns RESULT_OK with "Passcode"="1234". Entering 1235
    * instead shows the error toast and starts again from the first entry.
    */
   private void HandlePasscode()
   {
 	 // Built on every call but shown only when an entry is rejected.
 	 Toast confirmationErrorToast= Toast.makeText(getApplicationContext(), getText(R.string.ConfirmPasscodeError), Toast.LENGTH_LONG);
	 confirmationErrorToast.setGravity(Gravity.CENTER,0,0);
 	   
       if(secondEntry)
       {
          if(achPasscode[0]==achTempPasscode[0]&&
            achPasscode[1]==achTempPasscode[1]&&
            achPasscode[2]==achTempPasscode[2]&&
            achPasscode[3]==achTempPasscode[3])
          {
             Intent returnIntent=new Intent();
  			 returnIntent.putExtra("Passcode", String.valueOf(achPasscode));
  			 setResult(Activity.RESULT_OK,returnIntent);
      		 finish();
       		 return;
          }
          else
          {
 			 confirmationErrorToast.show();
             secondEntry=false;
             if(isChangePasscode==true&&isOldPassVerified==true)
             	tvTitle.setText(getText(R.string.EnterNewPasscodeTitle));
             else
            	tvTitle.setText(getText(R.string.EnterPasscodeTitle));
          }
       }
       else
       {
    	   achPasscode[0]=achTempPasscode[0];
    	   achPasscode[1]=achTempPasscode[1];
    	   achPasscode[2]=achTempPasscode[2];
    	   achPasscode[3]=achTempPasscode[3];
           
    	   String enteredPass=String.valueOf(achPasscode);
           String storedPass=oSharedPreferences.getPreferences("Passcode", "");
           if(isChangePasscode&&(!isOldPassVerified))
           {
        	   // tempPasscode may be null; equals then returns false, so only the stored passcode
        	   // matches.
        	   if(enteredPass.equals(storedPass)||enteredPass.equals(tempPasscode))
        	   {
        		   tvTitle.setText(getText(R.string.EnterNewPasscodeTitle));
        		   isOldPassVerified=true;
        	   }
        	   else
        	   {
        		   confirmationErrorToast.show();
        		   isOldPassVerified=false;
        	   }
        	   // After the old passcode is verified, the next entry is the new passcode's first
        	   // entry, not a confirmation.
        	   secondEntry=false;
           }
           else if(isChangePasscode&&isOldPassVerified)
           {
               tvTitle.setText(getText(R.string.ConfirmNewPasscodeTitle));
               secondEntry=true;
           }
           else if(isGrantAccess)
           {
        	   
        	  if(enteredPass.equals(storedPass))
        	  {
        		  
        		  // Access is granted with no result data. The time, in milliseconds, is saved
        		  // with the flag for later checks of how long the grant lasts.
        		  setResult(Activity.RESULT_OK,null);
        		  oSharedPreferences.setPreferences("PasscodeAccessGranted", true);
        		  oSharedPreferences.setPreferences("LastPasscodeInputTime", System.currentTimeMillis());
        		  Toast.makeText(getApplicationContext(), getString(R.string.PasscodeValidityMsg), Toast.LENGTH_LONG).show();
        		  finish();
        		  return;
        	  }
        	  else
           	   confirmationErrorToast.show();
           }
           else
           {
               tvTitle.setText(getText(R.string.ConfirmPasscodeTitle));
               secondEntry=true;
           }
       }
       // Reached on every path that does not finish the activity: it clears the boxes, digits and
       // flags, and returns the cursor to the first box for the next entry.
       etArray[0].setText("");
	   etArray[1].setText("");
	   etArray[2].setText("");
	   etArray[3].setText("");
	   achTempPasscode[0] = '\0';
	   achTempPasscode[1] = '\0';
	   achTempPasscode[2] = '\0';
	   achTempPasscode[3] = '\0';
	   bDigitSet[0]=false;
	   bDigitSet[1]=false;
	   bDigitSet[2]=false;
	   bDigitSet[3]=false;
       etArray[0].requestFocus();
       nSelectedBox=0;
   }
   /**
    * Marks the current box filled and moves on. For example, a digit in box 3 moves the cursor to
    * 4, which wraps to 0. If all four flags are then set, HandlePasscode runs.
    */
   private void updateCurrentBox()
   {
       bDigitSet[nSelectedBox]=true;
	   nSelectedBox++;
       if(nSelectedBox==4)
          nSelectedBox=0;

	   // In grant mode focus is not moved back to the first box after the fourth digit.
	   if(!(isGrantAccess&&nSelectedBox==0))
	   	etArray[nSelectedBox].requestFocus();

       if(bDigitSet[0]&&
          bDigitSet[1]&&
          bDigitSet[2]&&
          bDigitSet[3])
          HandlePasscode();
   }
   /**
    * Steps back one box. If that box holds a digit, it is cleared and the cursor stays there; if
    * it is empty, the cursor returns. For example, after two digits the cursor is 2: delete moves
    * it to 1 and clears box 1. At cursor 0 it stays 0 and nothing is cleared.
    */
   public void DeleteClicked(View v)
   {
       nSelectedBox--;
       
       if(nSelectedBox==-1)
    	   nSelectedBox=0;
       else if(!oUtility.isNullOrEmpty(etArray[nSelectedBox].getText().toString()))
       {
    	   bDigitSet[nSelectedBox]=false;
    		achTempPasscode[nSelectedBox]='\0';
    		etArray[nSelectedBox].requestFocus();
    		etArray[nSelectedBox].setText("");
       }
       else
       {
    	   nSelectedBox++;
     	   if(nSelectedBox==4)
               nSelectedBox=0;
       }
   }
   /**
    * Each NumXClicked does the same: it shows a bullet in the current box, stores the digit
    * character in the matching slot, then moves on through updateCurrentBox.
    */
   public void Num0Clicked(View v)
   {
	   etArray[nSelectedBox].setText(R.string.Bullet);
       achTempPasscode[nSelectedBox]='0';
       updateCurrentBox();
   }
   public void Num1Clicked(View v)
   {
	   etArray[nSelectedBox].setText(R.string.Bullet);
       achTempPasscode[nSelectedBox]='1';
       updateCurrentBox();
   }
   public void Num2Clicked(View v)
   {
       etArray[nSelectedBox].setText(R.string.Bullet);
       achTempPasscode[nSelectedBox]='2';
       updateCurrentBox();
   }
   public void Num3Clicked(View v)
   {
       etArray[nSelectedBox].setText(R.string.Bullet);
       achTempPasscode[nSelectedBox]='3';
       updateCurrentBox();
   }
   public void Num4Clicked(View v)
   {
       etArray[nSelectedBox].setText(R.string.Bullet);
       achTempPasscode[nSelectedBox]='4';
       updateCurrentBox();
   }
   public void Num5Clicked(View v)
   {
       etArray[nSelectedBox].setText(R.string.Bullet);
       achTempPasscode[nSelectedBox]='5';
       updateCurrentBox();
   }
   public void Num6Clicked(View v)
   {
       etArray[nSelectedBox].setText(R.string.Bullet);
       achTempPasscode[nSelectedBox]='6';
       updateCurrentBox();
   }
   public void Num7Clicked(View v)
   {
       etArray[nSelectedBox].setText(R.string.Bullet);
       achTempPasscode[nSelectedBox]='7';
       updateCurrentBox();
   }
   public void Num8Clicked(View v)
   {
       etArray[nSelectedBox].setText(R.string.Bullet);
       achTempPasscode[nSelectedBox]='8';
       updateCurrentBox();
   }
   public void Num9Clicked(View v)
   {
       etArray[nSelectedBox].setText(R.string.Bullet);
       achTempPasscode[nSelectedBox]='9';
       updateCurrentBox();
   }
   /**
    * With a passcode stored, Back opens the home screen in a new task instead of finishing, so
    * this screen stays in place. With none stored, Back closes it normally.
    */
   @Override
	public void onBackPressed()
   {
	   String storedPass=oSharedPreferences.getPreferences("Passcode", "");
	   if(!storedPass.isEmpty()&&!storedPass.equals(""))
	   {
		   Intent startMain = new Intent(Intent.ACTION_MAIN);
		   startMain.addCategory(Intent.CATEGORY_HOME);
		   startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   startActivity(startMain);
	   }
	   else
		   super.onBackPressed();
   }
}
