/*
 * Asks whether to revive withered crops for a displayed gem amount: the revive button fertilizes
 * everything through MarketActivityBase and then dismisses, and the wither button just dismisses.
 * Both paths go through the overridden dismiss, which in FASHION_STORY mode also calls
 * showOrderSlots on the game activity, looked up by reflection after the normal dismissal.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.activity.GameActivity;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.activity.MarketActivityBase;

import java.lang.reflect.Method;

public class ReviveCropsDialogView extends DialogView 
{
    TextView amountLabel;

    public ReviveCropsDialogView(Context context, int fpAmount)
    {
        super(context);
               
        S8LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(ResourceHelper.getLayout("revive_crops_dialog_view"), this, true);
        
        amountLabel = (TextView) findViewById(ResourceHelper.getId("amount_label"));
        View reviveButton = findViewById(ResourceHelper.getId("revive_button"));
        View witherButton = findViewById(ResourceHelper.getId("wither_button"));

        reviveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                reviveButtonPressed();
            }
        });
        
        witherButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dismiss();
            }
        });
        
        // Must run after amountLabel is assigned above, since init writes into it.
        init(fpAmount);
    }

    @Override
    public void dismiss()
    {
        // The base dismissal runs first, so the order slots are requested after the dialog is gone
        // in both the revive and the wither path.
        super.dismiss();
        
        if( RootAppBase.FASHION_STORY() )
        {
            // showOrderSlots is looked up reflectively; any failure is ignored.
            
            GameActivity gameActivity = CallCenter.getGameActivity();
    
            try
            {
                Class< ? > gameActivityClass = GameActivity.class;
                Method method = gameActivityClass.getMethod( "showOrderSlots", new Class< ?>[] { View.class } );
                // The cast to Object passes one null View argument; a bare null would be taken as
                // the whole argument array instead.
                method.invoke( gameActivity, ( Object )null );
            }
            
            catch( Exception e )
            {
            }
        }
    }
    
    public void init(int fpAmount)
    {
        amountLabel.setText(StringUtil.stringWithAmount(fpAmount));
    }

    void reviveButtonPressed()
    {
        // Fertilizing happens before dismiss, so in FASHION_STORY mode the order slots are shown
        // only after the revive has been applied.
        MarketActivityBase.fertilizeAll();
        dismiss();
    }

}
