/*
 * Shows a centred, titleless loading dialog with a text line and an image that spins each time the
 * dialog is shown, over a 45% dim of the screen behind. The base constructor sets up the window,
 * views, animation and key handling, and the other constructors and the factory add text and
 * cancel behaviour on top. An optional DismissEventListenerInterface is told about cancel and
 * dismiss before the Dialog superclass acts, and failures from show and dismiss are caught.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoto.audio.mp3.cutter.ringtone.maker.R;

public class MhmRoundProcessDialog extends Dialog implements DialogInterface.OnCancelListener {
   private Context mContext;
   private MhmRoundProcessDialog.DismissEventListenerInterface mDismissEventListenerInterface = null;
   private TextView mLoadingText = null;
   private ImageView mLoadingImg;
   Animation mRoundingAnimation = null;
   // Swallows the HOME and SEARCH keys while the dialog is shown.
   private OnKeyListener keyListener = new OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
         // Returning true consumes the event.
         return keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH;
      }
   };

   public MhmRoundProcessDialog(Context context) {
      super(context, R.style.common_process_dialog_style);
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.setContentView(R.layout.glob_process_dialog);
      WindowManager.LayoutParams lp = this.getWindow().getAttributes();
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      lp.gravity = Gravity.CENTER;
      lp.dimAmount = 0.45F;
      this.getWindow().setAttributes(lp);
      this.mLoadingText = this.findViewById(R.id.loading_text);
      this.mLoadingImg = this.findViewById(R.id.loading_process_dialog_progressBar);
      this.mContext = context;
      this.mRoundingAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.common_anim_rounding);
      this.setOnKeyListener(this.keyListener);
   }

   /**
    * When cancelable, the dialog listens to itself, but its onCancel does nothing, so cancel
    * reactions come through DismissEventListenerInterface.
    */
   public MhmRoundProcessDialog(Context context, String text, boolean bCancel) {
      this(context);
      this.setLoadingText(text);
      this.setCancelable(bCancel);
      if(bCancel) {
         this.setOnCancelListener(this);
      }

   }

   public MhmRoundProcessDialog(Context context, OnCancelListener listener) {
      this(context);
      this.setCancelable(true);
      this.setOnCancelListener(listener);
   }

   public void setLoadingText(String loadingText) {
      this.mLoadingText.setText(loadingText);
   }

   public void setLoadingText(CharSequence charSequence) {
      this.mLoadingText.setText(charSequence);
   }

   @Override
   public void setOnDismissListener(OnDismissListener listener) {
      super.setOnDismissListener(listener);
   }

   public void setDismissListenerInterface(MhmRoundProcessDialog.DismissEventListenerInterface listener) {
      this.mDismissEventListenerInterface = listener;
   }

   /**
    * The listener runs before the window goes away. Dialog.cancel also ends up in dismiss, so a
    * cancel reports OnRespCancel and then OnDismissListener.
    */
   @Override
   public void dismiss() {
      if(this.mDismissEventListenerInterface != null) {
         this.mDismissEventListenerInterface.OnDismissListener();
      }

      try {
         super.dismiss();
      } catch (Exception e) {
      }

   }

   @Override
   public void cancel() {
      this.respCancel();
      super.cancel();
   }

   public void respCancel() {
      if(this.mDismissEventListenerInterface != null) {
         this.mDismissEventListenerInterface.OnRespCancel();
      }

   }

   @Override
   public void show() {
      if(this.mLoadingImg != null) {
         // Clearing before starting restarts the rotation from its beginning on every show.
         this.mLoadingImg.clearAnimation();
         this.mLoadingImg.startAnimation(this.mRoundingAnimation);
      }

      try {
         super.show();
      } catch (Exception e) {
      }

   }

   /**
    * Cancelable but with no cancel listener; callers learn of a cancel only through
    * setDismissListenerInterface.
    */
   public static MhmRoundProcessDialog progressDlgCreate(Context context, CharSequence message) {
      MhmRoundProcessDialog dialog = new MhmRoundProcessDialog(context);
      dialog.setCancelable(true);
      dialog.setLoadingText(message);
      return dialog;
   }

   @Override
   protected void onStop() {
      super.onStop();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onCancel(DialogInterface dialog) {
   }

   /**
    * Callbacks invoked by dismiss and respCancel; both run on the thread that calls those methods.
    */
   public interface DismissEventListenerInterface {
      void OnDismissListener();

      void OnRespCancel();
   }
}
