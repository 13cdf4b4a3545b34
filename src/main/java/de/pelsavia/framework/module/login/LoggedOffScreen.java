/*
 * Shows the logged-out start screen, whose three entries open the login, registration and password
 * screens on the same handler and parent view group.
 */
package de.pelsavia.framework.module.login;

import android.view.View;
import android.view.ViewGroup;

import de.pelsavia.webapp.oon.R;

/**
 * Bildschirm wenn der Nutzer ausgeloggt ist.
 * 
 * 
 */
public class LoggedOffScreen extends Screen {

   protected LoggedOffScreen(LoginLayerHandler handler, ViewGroup parent,
         String mainTag, String name, boolean backButtonAvailable) {
      
      super(handler, parent, mainTag, name, backButtonAvailable);
   }
   
   /**
    * Inflates the layout, attaches it to parent and wires the three entries. Every click creates a
    * fresh screen with its back button enabled, and passes this screen's name as that screen's
    * main tag, so no screen instance is reused between clicks.
    */
   @Override
   protected void initLayout() {
      ViewGroup r = inflateLayout(R.layout.login_screen_logged_out);
      parent.addView(r);
      
      View log = (View) r.findViewById(R.id.login_initscreen_loggedout_log);
      View reg = (View) r.findViewById(R.id.login_initscreen_loggedout_reg);
      View pass = (View) r.findViewById(R.id.login_initscreen_loggedout_pass);
      
      log.setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
            new LogInScreen(handler, parent, name, getLogString(), true).show();
         }
      });

      reg.setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
            new RegistrationScreen(handler, parent, name, getRegString(), true).show();
         }
      });

      pass.setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
            new PasswordScreen(handler, parent, name, getPassString(), true).show();            
         }
      });
      
   }

   /**
    * Here the back button hides the whole login layer through the handler instead of returning to
    * an earlier screen. When there is no back button, no listener is set.
    */
   @Override
   protected void addEventOnBack() {
      if (getBackButton() != null) {
         getBackButton().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               handler.hide();
            }
         });
      }
   }

}
