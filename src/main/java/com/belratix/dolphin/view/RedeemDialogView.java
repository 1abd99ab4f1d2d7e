/*
 * Builds a redeem dialog from an inflated layout and fills it with a header image, three text
 * labels, an optional button image and an action string. Callers use either getView factory: each
 * constructs the view, which inflates the layout and wires both buttons, then calls init, and the
 * map form of init reads its keys and forwards to the string form. The close button always
 * dismisses, while the main button dismisses only when there is no action or when DialogManager
 * reports that handling the action succeeded.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.utilities.DialogManager;

public class RedeemDialogView extends DialogView 
{
    protected ImageView headerImageView;
    protected TextView descriptionLabel;
    protected TextView offerTitleLabel;
    protected TextView offerDescriptionLabel;
    protected Button mainButton;
    protected ImageButton closeButton;
    /**
     * Action string handed to DialogManager on a main-button press; null or empty means the button
     * only dismisses.
     */
    protected String action;
    
    
    public RedeemDialogView(Context context)
    {
        super(context);
                 
        S8LayoutInflater inflater = S8LayoutInflater.getInflater(context);
        // Inflated with no parent and not attached, so the constructor must add the returned view
        // itself with addView at its end.
        View view = inflater.inflate(R.layout.redeem_dialog_view, null, false);
        
        headerImageView = (ImageView) view.findViewById(R.id.header_image);
        descriptionLabel = (TextView) view.findViewById(R.id.description_label);
        offerTitleLabel = (TextView) view.findViewById(R.id.offer_title_label);
        offerDescriptionLabel = (TextView) view.findViewById(R.id.offer_description_label);
        mainButton = (Button) view.findViewById(R.id.main_button);
        closeButton = (ImageButton) view.findViewById(R.id.close_button);
        
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dismiss();
            }
        });
        
        mainButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mainButtonClicked();
            }
        });
        
        this.addView(view);        
    }
    
    public static RedeemDialogView getView(Context context,
        String headerImage, String description, String offerTitle, String offerDescription,
        int buttonImage, String action)
    {  
        RedeemDialogView view = new RedeemDialogView(context);
        // init has to follow construction because the widget fields it writes are only assigned in
        // the constructor.
        view.init(headerImage, description, offerTitle, offerDescription, buttonImage, action);        
        return view;
    }
    
    protected void init(String headerImage, String description, String offerTitle, String offerDescription,
                         int buttonImage, String action)
    { 
        // The header image arrives as a resource name and is turned into an id at runtime.
        int imageId = ImageUtil.getResourceIdByName(this.getContext(), headerImage);
        S8Bitmap.setImageResource(headerImageView, imageId);
        descriptionLabel.setText(description);
        offerTitleLabel.setText(offerTitle);
        offerDescriptionLabel.setText(offerDescription);
        // A buttonImage of 0 keeps the layout's default button background and label; any other id
        // replaces the background and clears the text so the image carries the label.
        if (buttonImage != 0)
        {
            S8Bitmap.setBackgroundResource(mainButton, buttonImage);
            mainButton.setText("");
        }        
        this.action = action;
    }
    
    public void mainButtonClicked()
    {
        boolean success;
        
        if (action == null || action.length() == 0)
        {
            success = true;            
        }
        else
        {
            // A false result leaves the dialog open so the user can retry or close it.
            success = DialogManager.instance().handleAction(this.getContext(), action);
        }
        
        if (success)
        {
            dismiss();
        }
    }
    
    static public RedeemDialogView getView(Context context, StormHashMap spec)
    {
        RedeemDialogView view = new RedeemDialogView(context);
        view.init(spec);
        
        return view;
    }
 
    @Override
    public void init(StormHashMap spec)
    {
        // Each key feeds the parameter of the same name in the string form of init, and
        // buttonImage is read as an int so it reaches the zero check there.
        init(spec.getString("headerImage"), spec.getString("description"), spec.getString("offerTitle"), spec.getString("offerDescription"),
        		spec.getInt("buttonImage"), spec.getString("action"));
    }    
}
