package com.welnelio.elocal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class Menu_about_new$EmailTextView extends TextView
{
  Context context;
  
  public Menu_about_new$EmailTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
  }
 
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // If the default touch handling throws ActivityNotFoundException, a send chooser opens with a
    // fixed address instead, and the touch counts as consumed.
    try{
      
    		return super.onTouchEvent(event);

    }catch(ActivityNotFoundException e){
        Intent it=new Intent();
        it.setAction(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_EMAIL, "feedback@service.example");
        it.setType("*/*");
        this.context.startActivity(Intent.createChooser(it,context.getResources().getString(R.string.login_main_please_wait)));
	return true;   
    }
  }
}
