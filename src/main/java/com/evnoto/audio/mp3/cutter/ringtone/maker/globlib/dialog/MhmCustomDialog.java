/*
 * Builds a styled dialog from a fixed layout that holds a message text, a content area and
 * positive, neutral and negative buttons. Builder collects texts, listeners and emphasis settings,
 * and create inflates the layout, configures or hides each button, fills the message or custom
 * content, and returns the dialog. Each button calls its optional listener and then dismisses.
 * MhmCustomDialog.setMessage can change the text after creation, because it looks up the same
 * message view.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnoto.audio.mp3.cutter.ringtone.maker.R;

public class MhmCustomDialog extends Dialog {
	
   public MhmCustomDialog(Context context, int theme) {
      super(context, theme);
   }

   public MhmCustomDialog(Context context) {
      super(context);
   }

   /**
    * Has effect only once the layout holding dlg_msg is attached, as it is after Builder.create; a
    * null message or a missing view leaves the dialog unchanged.
    */
   public void setMessage(String msg) {
      if(msg != null) {
         TextView item = this.findViewById(R.id.dlg_msg);
         if(item != null) {
            item.setText(msg);
         }
      }

   }

   public void setMessage(int resId) {
      this.setMessage(this.getContext().getResources().getString(resId));
   }

   public static class Builder {
      /**
       * Values for mEmphasizeType that pick which single button gets the highlighted style.
       */
      public static final int EMPHASIZE_NEGATIVE = 2;
      public static final int EMPHASIZE_NEUTRAL = 1;
      public static final int EMPHASIZE_POSITIVE = 0;
      private View contentView;
      private Context context;
      private String message;
      private DialogInterface.OnClickListener negativeButtonClickListener;
      private String negativeButtonText;
      private DialogInterface.OnClickListener neutralButtonClickListener;
      private String neutralButtonText;
      private DialogInterface.OnClickListener positiveButtonClickListener;
      private String positiveButtonText;
      /**
       * Chooses the highlight colour: green when true, red when false; buttons that are not
       * emphasized use the white style either way.
       */
      boolean mEmphasizeGreen = true;
      /**
       * Matches no EMPHASIZE constant, so by default every shown button is drawn white.
       */
      int mEmphasizeType = -1;

      public Builder(Context context) {
         this.context = context;
      }

      public MhmCustomDialog.Builder setMessage(String message) {
         this.message = message;
         return this;
      }

      public MhmCustomDialog.Builder setMessage(int message) {
         // The cast needs the resource to be a plain string; getText returns a CharSequence, which
         // for styled text is not a String.
         this.message = (String)this.context.getText(message);
         return this;
      }

      public MhmCustomDialog.Builder setContentView(View v) {
         this.contentView = v;
         return this;
      }

      public MhmCustomDialog.Builder setEmphasizeGreen(boolean green) {
         this.mEmphasizeGreen = green;
         return this;
      }

      public MhmCustomDialog.Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
         this.positiveButtonText = (String)this.context.getText(positiveButtonText);
         this.positiveButtonClickListener = listener;
         return this;
      }

      public MhmCustomDialog.Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
         this.positiveButtonText = positiveButtonText;
         this.positiveButtonClickListener = listener;
         return this;
      }

      public MhmCustomDialog.Builder setNeutralButton(int neutralButtonText, DialogInterface.OnClickListener listener) {
         this.neutralButtonText = (String)this.context.getText(neutralButtonText);
         this.neutralButtonClickListener = listener;
         return this;
      }

      public MhmCustomDialog.Builder setNeutralButton(String neutralButtonText, DialogInterface.OnClickListener listener) {
         this.neutralButtonText = neutralButtonText;
         this.neutralButtonClickListener = listener;
         return this;
      }

      public MhmCustomDialog.Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
         this.negativeButtonText = (String)this.context.getText(negativeButtonText);
         this.negativeButtonClickListener = listener;
         return this;
      }

      public MhmCustomDialog.Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
         this.negativeButtonText = negativeButtonText;
         this.negativeButtonClickListener = listener;
         return this;
      }

      public MhmCustomDialog.Builder setEmphasizeType(int type) {
         this.mEmphasizeType = type;
         return this;
      }

      /**
       * Applies the background selector and text colour together so a button's look stays
       * consistent: not emphasized gives white, otherwise green or red by mEmphasizeGreen.
       */
      void setEmphasizeButton(boolean isemphasize, Button button) {
         if(!isemphasize) {
            button.setBackgroundResource(R.drawable.glob_dlg_btn_white_sel);
            button.setTextColor(this.context.getResources().getColor(R.color.custom_dialog_white_button_color));
         } else if(this.mEmphasizeGreen) {
            button.setBackgroundResource(R.drawable.glob_dlg_btn_green_sel);
            button.setTextColor(this.context.getResources().getColor(R.color.custom_dialog_green_button_color));
         } else {
            button.setBackgroundResource(R.drawable.glob_dlg_btn_red_sel);
            button.setTextColor(this.context.getResources().getColor(R.color.custom_dialog_red_button_color));
         }

      }

      /**
       * Must be called only once per Builder: at the end it nulls the context, so a second call
       * would fail at getSystemService.
       */
      public MhmCustomDialog create() {
         LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         final MhmCustomDialog dialog = new MhmCustomDialog(this.context, R.style.Custom_Dialog);
         final View layout = inflater.inflate(R.layout.custom_dialog, null);
         dialog.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
         // Worked per button: with mEmphasizeType set to EMPHASIZE_NEUTRAL (1), the positive test
         // 1 == 0 is false, neutral 1 == 1 is true, negative 1 == 2 is false, so only the neutral
         // button is highlighted.
         boolean isemphasize = false;
         if(this.positiveButtonText != null) {
            Button button = layout.findViewById(R.id.positiveButton);
            button.setText(this.positiveButtonText);
            isemphasize = this.mEmphasizeType == EMPHASIZE_POSITIVE;
            this.setEmphasizeButton(isemphasize, button);
            button.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  if(Builder.this.positiveButtonClickListener != null) {
                     // Every button dismisses the dialog after its listener runs.
                     Builder.this.positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                  }

                  dialog.dismiss();
               }
            });
         } else {
            // GONE removes the unused button from the layout, so it takes no space.
            layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
         }

         if(this.neutralButtonText != null) {
            Button button = layout.findViewById(R.id.neutralButton);
            button.setText(this.neutralButtonText);
            isemphasize = this.mEmphasizeType == EMPHASIZE_NEUTRAL;
            this.setEmphasizeButton(isemphasize, button);
            button.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  if(Builder.this.neutralButtonClickListener != null) {
                     Builder.this.neutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                  }

                  dialog.dismiss();
               }
            });
         } else {
            layout.findViewById(R.id.neutralButton).setVisibility(View.GONE);
         }

         if(this.negativeButtonText != null) {
            Button button = layout.findViewById(R.id.negativeButton);
            button.setText(this.negativeButtonText);
            isemphasize = this.mEmphasizeType == EMPHASIZE_NEGATIVE;
            this.setEmphasizeButton(isemphasize, button);
            button.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  if(Builder.this.negativeButtonClickListener != null) {
                     Builder.this.negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                  }

                  dialog.dismiss();
               }
            });
         } else {
            layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
         }

         // A message wins over a custom view; when both are set, the content view is never added.
         // The content view replaces every child of dlg_content and fills it.
         if(this.message != null) {
            ((TextView)layout.findViewById(R.id.dlg_msg)).setText(this.message);
         } else if(this.contentView != null) {
            ((LinearLayout)layout.findViewById(R.id.dlg_content)).removeAllViews();
            ((LinearLayout)layout.findViewById(R.id.dlg_content)).addView(this.contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
         }

         dialog.setContentView(layout);
         // Clears the window background so only the layout's own drawables show, with a 32-bit
         // pixel format for the window surface.
         dialog.getWindow().setBackgroundDrawable(null);
         dialog.getWindow().setFormat(PixelFormat.RGBA_8888);
         // Drops references to the context, texts and view so the builder stops holding them once
         // the dialog exists; listeners stay, since the button handlers read them through
         // Builder.this.
         this.context = null;
         this.message = null;
         this.positiveButtonText = null;
         this.neutralButtonText = null;
         this.negativeButtonText = null;
         this.contentView = null;
         return dialog;
      }
   }
}
