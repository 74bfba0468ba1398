/*
 * Splash screen: it fades in the main layout, slides in the logo, and after SPLASH_TIME_OUT
 * milliseconds opens LoginActivity and finishes itself, so Back does not return to it.
 */
package com.tallanix.sieweb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallanix.sieweb.clases.Funciones;

public class IndexActivity extends Activity 
{
	
	/**
	 * Delay in milliseconds before the login screen opens.
	 */
	private static int SPLASH_TIME_OUT = 2300;
	/**
	 * Created when the activity is built on the main thread, so the delayed Runnable runs on the
	 * UI thread.
	 */
	private final Handler handler = new Handler();
	    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is set before the layout is inflated.
        Funciones.orientacionPantallaConfig(this);
        setContentView(R.layout.index);

        //Iniciar animación index
        animacionIndex();
        
        handler.postDelayed(new Runnable() {
 
            @Override
            public void run() {
            	try{
            		Intent intent = new Intent(IndexActivity.this, LoginActivity.class); 
                    startActivity(intent);
                    
                    // cerrar this activity
                    IndexActivity.this.finish();
            	}catch (Exception e){
            		
            	}                             
            }
        }, SPLASH_TIME_OUT);
    }
    
    // Leaving the splash before the delay drops the pending opening of the login.
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    private void animacionIndex(){
    	//ANIMACION DE LINEARLAYOUT
    	Animation animFade;
    	LinearLayout linlay;
    	
    	animFade = AnimationUtils.loadAnimation(this, R.anim.fade_in);
    	// reset and clearAnimation restart each animation from its start even if it was already
    	// running.
    	animFade.reset();
    	linlay = (LinearLayout) findViewById(R.id.lin_lay);
    	linlay.clearAnimation();
    	linlay.startAnimation(animFade);
    	
    	//ANIMACIÓN DE IMAGENVIEW
    	Animation animSlide;
    	ImageView logo;
    	
    	animSlide = AnimationUtils.loadAnimation(this, R.anim.translate);
    	animSlide.reset();
    	logo = (ImageView) findViewById(R.id.imgLogoSie);
    	logo.clearAnimation();
    	logo.startAnimation(animSlide);
    }
}
