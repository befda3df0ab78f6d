/*
 * Hosts a TypeControl picker and returns the chosen second-level type to the caller. On a
 * second-level click it puts the name under Name and the code under Code, sets RESULT_OK and
 * finishes. Callers must start it for a result to receive the choice.
 */
package com.welnelio.elocal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnelio.elocal.view.TypeControl;

public class TypeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.type);
        
        TypeControl tc = (TypeControl) findViewById(R.id.typecontrol);
        tc.setOnSecondItemClickListener(mOnSecondItemClickListener);
	}
	
	private TypeControl.OnSecondItemClickListener mOnSecondItemClickListener = new TypeControl.OnSecondItemClickListener() {
		
		@Override
		public void onSecondItemClick(View v, String typeCode, String typeName) {
			Intent data = new Intent();
	        data.putExtra("Name",typeName);  
	        data.putExtra("Code", typeCode);
	        setResult(RESULT_OK, data);
	        finish();
		}
	};

}
