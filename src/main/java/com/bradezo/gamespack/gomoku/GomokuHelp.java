/*
 * Shows the help screen from help_layout and makes its helpText view scrollable, so text longer
 * than the view can be scrolled through by touch.
 */
package com.bradezo.gamespack.gomoku;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import bradezo.car.pack.R;

public class GomokuHelp extends Activity
{
	TextView helpText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);
		helpText = findViewById(R.id.helpText);
		helpText.setMovementMethod(new ScrollingMovementMethod());
	}
}
