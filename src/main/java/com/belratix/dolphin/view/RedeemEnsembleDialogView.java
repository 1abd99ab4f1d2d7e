/*
 * Shows the dialog for a completed ensemble: the ensemble name, thumbnails of its first four items
 * and the reward, which is either a reward item or a combination of gems, coins and experience.
 * All work happens in init, which the constructor calls, so building the view inflates the layout,
 * loads the item data, fills the widgets and plays the level-up sound in one step; the static view
 * method only wraps the constructor. The OK button dismisses the dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.List;

public class RedeemEnsembleDialogView extends DialogView
{
    public TextView ensembleNameLabel;
    public TextView rewardCashLabel;
    public View rewardCashView;
    public TextView rewardFpLabel;
    public View rewardFpView;
    public TextView rewardXpLabel;
    public View rewardXpView;    
    public S8ImageView ensemble1ImageView;
    public S8ImageView ensemble2ImageView;
    public S8ImageView ensemble3ImageView;
    public S8ImageView ensemble4ImageView;
    public TextView itemNameLabel;
    public S8ImageView itemImageView;
    public ImageButton okButton;

    
    public static RedeemEnsembleDialogView view(Context context, Ensemble ensemble)
    {
        return new RedeemEnsembleDialogView(context, ensemble);
    }
    
    protected void init(Ensemble ensemble)
    {
        S8LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        // Attached directly to this view, so the findViewById calls below search the inflated
        // children.
        inflater.inflate(ResourceHelper.getLayout("redeem_ensemble_dialog_view"), this, true);
        
        ensembleNameLabel = (TextView) findViewById(ResourceHelper.getId("ensemble_name"));
        rewardCashLabel = (TextView) findViewById(R.id.coins_label);
        rewardCashView = findViewById(R.id.coins_view);
        rewardFpLabel = (TextView) findViewById(R.id.gems_label);
        rewardFpView = findViewById(R.id.gems_view);
        rewardXpLabel = (TextView) findViewById(R.id.experience_label);
        rewardXpView = findViewById(R.id.experience_view);    
        ensemble1ImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_1_image_view"));
        ensemble2ImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_2_image_view"));
        ensemble3ImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_3_image_view"));
        ensemble4ImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_4_image_view"));
        itemNameLabel = (TextView) findViewById(ResourceHelper.getId("item_reward_name"));
        itemImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_reward_image"));        
        okButton = (ImageButton) findViewById(ResourceHelper.getId("ok_button"));
        
        okButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dismiss();
            }
        });
        
        List<S8ImageView> imageViews = new ArrayList<S8ImageView>();
        imageViews.add(ensemble1ImageView);
        imageViews.add(ensemble2ImageView);
        imageViews.add(ensemble3ImageView);
        imageViews.add(ensemble4ImageView);
        
        // Exactly four slots are filled from indexes 0 to 3 of ensemble.items, so the list must
        // hold at least four entries; each entry's text is parsed as an integer item id, and a
        // non-numeric entry makes Integer.parseInt throw NumberFormatException.
        for (int i = 0; i < 4; i++)
        {
            int itemId = Integer.parseInt(ensemble.items.get(i).toString());
            ItemBase item = ItemBase.loadById(itemId);
            imageViews.get(i).setUsePrivateDrawable(true);
            // The thumbnail URL is built from the loaded item's imagePath, so an id that
            // ItemBase.loadById cannot resolve leaves nothing to read here.
            imageViews.get(i).setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        }
        
        ensembleNameLabel.setText(ensemble.name);
        
        // A reward item overrides every other reward: with rewardItemId 12 and rewardFp 5, only
        // the item image and name are shown and the coins, gems and experience rows are hidden.
        if (ensemble.rewardItemId > 0)
        {
            rewardCashView.setVisibility(View.INVISIBLE);
            rewardFpView.setVisibility(View.INVISIBLE);
            rewardXpView.setVisibility(View.INVISIBLE);
            ItemBase rewardItem = ItemBase.loadById(ensemble.rewardItemId);
 
            itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(rewardItem.imagePath));
            itemNameLabel.setText(rewardItem.name);
        }
        else
        {
            itemImageView.setVisibility(View.INVISIBLE);
            itemNameLabel.setVisibility(View.INVISIBLE);
            
            // Gems and coins are exclusive and gems win: rewardFp 3 with rewardCash 100 shows "+3"
            // and hides the coins row; coins appear only when rewardFp is 0 or less and rewardCash
            // is positive.
            if (ensemble.rewardFp > 0)
            {
                rewardFpLabel.setText("+" + ensemble.rewardFp);
                rewardCashView.setVisibility(View.INVISIBLE);                
            }
            else
            {
                rewardFpView.setVisibility(View.INVISIBLE);
                if (ensemble.rewardCash > 0)
                {
                    rewardCashLabel.setText("+" + StringUtil.stringWithAmount(ensemble.rewardCash));
                }
                else
                {
                    rewardCashView.setVisibility(View.INVISIBLE);
                }
            }
            
            // Experience is decided on its own, so it can appear next to either gems or coins.
            if (ensemble.rewardExperience > 0)
            {
                rewardXpLabel.setText("+" + StringUtil.stringWithAmount(ensemble.rewardExperience));
            }
            else
            {
                rewardXpView.setVisibility(View.INVISIBLE);
            }
        }
        
        // The sound plays whenever the dialog is built, because init runs from the constructor.
        SoundEffect.play("level_up");
    }

    public RedeemEnsembleDialogView(Context context, Ensemble ensemble)
    {
        super(context);
        init(ensemble);
    }
}
