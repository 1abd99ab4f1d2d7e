/*
 * Lets the player pick a colour variant of a market item and buy it. The constructor inflates the
 * layout, finds nine colour buttons and the labels, wires the back, close, colour and buy
 * listeners, and stores the item. refresh fills the colour buttons from the item's variations,
 * tagging each with its colour number, then calls refreshItem. A colour tap reads that tag, swaps
 * the current item for a catalogue item of the same group and colour, and redraws the preview and
 * price. Buying checks the player's resources against that current item.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class CustomizeDialogView extends DialogView {
    public static final int DEFAULT_VALUE = 0;
    /**
     * The nine colour buttons, filled in order from the item's variations by refresh.
     */
    S8ImageButton colorButton1;
    S8ImageButton colorButton2;
    S8ImageButton colorButton3;
    S8ImageButton colorButton4;
    S8ImageButton colorButton5;
    S8ImageButton colorButton6;
    S8ImageButton colorButton7;
    S8ImageButton colorButton8;
    S8ImageButton colorButton9;
    ImageView costImageView;
    TextView coinsLabel;
    TextView expLabel;
    TextView itemLabel;
    S8ImageView itemImageView;
    /**
     * The item currently shown and offered for purchase; a colour tap can replace it with another
     * item of the same group.
     */
    Item item;

	public CustomizeDialogView(Context context, Item item) {
		super(context);
		// The layout is inflated into this view itself, so the findViewById calls below search the
		// dialog's own layout.
		S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("customize_dialog_view"), this, true);
		colorButton1 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_1"));
		colorButton2 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_2"));
		colorButton3 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_3"));
		colorButton4 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_4"));
		colorButton5 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_5"));
		colorButton6 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_6"));
		colorButton7 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_7"));
		colorButton8 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_8"));
		colorButton9 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_9"));

		itemImageView = (S8ImageView) findViewById(R.id.item_image_view);
		costImageView = (ImageView) findViewById(R.id.cost_image_view);
		itemLabel = (TextView) findViewById(R.id.item_label);
		expLabel = (TextView) findViewById(ResourceHelper.getId("exp_label"));
		coinsLabel = (TextView) findViewById(R.id.coins_label);
		findViewById(R.id.back_button).setOnClickListener(new BackClickListener());
		findViewById(R.id.close_button).setOnClickListener(new CloseClickListener());
		// One shared listener serves all nine colour buttons; the tapped button's tag tells which
		// colour was chosen.
		View.OnClickListener listener = new
		 View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colorButtonTapped(v);
			}
		};
		findViewById(ResourceHelper.getId("color_button_1")).setOnClickListener(listener);
		findViewById(ResourceHelper.getId("color_button_2")).setOnClickListener(listener);
		findViewById(ResourceHelper.getId("color_button_3")).setOnClickListener(listener);
		findViewById(ResourceHelper.getId("color_button_4")).setOnClickListener(listener);
		findViewById(ResourceHelper.getId("color_button_5")).setOnClickListener(listener);
		findViewById(ResourceHelper.getId("color_button_6")).setOnClickListener(listener);
		findViewById(ResourceHelper.getId("color_button_7")).setOnClickListener(listener);
		findViewById(ResourceHelper.getId("color_button_8")).setOnClickListener(listener);
		findViewById(ResourceHelper.getId("color_button_9")).setOnClickListener(listener);
		findViewById(R.id.buy_button).setOnClickListener(new BuyClickListener());
		// init only stores the item; the buttons and labels are filled when refresh runs.
		init(item);
	}

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        @Override
        public void onClick(View v) {
            // dismiss the dialog
            dismiss();
        }
    }

    class CloseClickListener implements View.OnClickListener {
        CloseClickListener() {
        }

        @Override
        public void onClick(View v) {
            // dismiss the customize screen
            dismiss();
        }
    }

    class BuyClickListener implements View.OnClickListener {
        BuyClickListener() {
        }

        @Override
        public void onClick(View v) {
            buyButtonTapped();
        }
    }

    /**
     * Closes the dialog first, then checks the current item in a fixed order: neighbours, favor
     * points, cash, then level. Only the first failing check acts; for example, cost 500 against
     * cash 300, with the earlier checks passing, shows the insufficient-cash dialog. A
     * level-locked item that is not unlocked returns with no dialog. Otherwise the item id goes to
     * the hosting MarketActivity, so the dialog's context must be one.
     */
    void buyButtonTapped()
    {
		dismiss();
		if (item.minGroupSize > GameContext.instance().userInfo.groupSize)
			DialogManager.instance().showDialog(getContext(), "dialogInsufficientNeighbors");
		else if (item.favorCost > GameContext.instance().userInfo.favorAmount)
			DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
		else if (item.cost > GameContext.instance().userInfo.cash)
			DialogManager.instance().showDialog(getContext(), "dialogInsufficientCash");
		else if (item.minLevel > GameContext.instance().userInfo.getLevel() && !item.isUnlocked())
			return;
		else
			((MarketActivity) getContext()).itemSelected(item.id, true);
    }
    
    /**
     * Reads the colour number that refresh stored as the button's tag. The item keys are copied
     * into a TreeSet so the catalogue is scanned in ascending key order, and the first item with
     * the same group and this colour wins. If none matches, the current item is kept. Either way
     * the preview and price are redrawn.
     */
    void colorButtonTapped(View v)
    {
		int newColor = (Integer) v.getTag();
		HashMap itemMap = GameContext.instance().items;
        TreeSet<Integer> keys = new TreeSet<Integer>(itemMap.keySet());
        Iterator<Integer> it = keys.iterator();
        while (it.hasNext())
        {
            Integer key = it.next();
            Item candidate = (Item) itemMap.get(key);
            if ((candidate.group == item.group) && (candidate.color == newColor))
            {
                item = candidate;
                break;
            }
        }
        
        refreshItem();
    }
    

    void init(Item item)
    {
        this.item = item;
    }
    
    @Override
    public void refresh()
    {
        S8ImageButton[] buttons = new S8ImageButton[] { colorButton1, colorButton2, colorButton3,
                colorButton4, colorButton5, colorButton6, colorButton7, colorButton8, colorButton9 };
        List variations = item.getVariations();

        // At most nine variations are shown and any beyond that are ignored. Unused buttons are
        // INVISIBLE, so they keep their space in the layout.
        for (int i = 0; i < 9; i++) {
            if (i < variations.size()) {
                Item v = (Item) variations.get(i);
                // Locale.ENGLISH keeps the digits in the file name ASCII whatever the device
                // locale.
                String fileName = String.format(Locale.ENGLISH, "color_button_%d.png", v.color);
                String imageUrl = ImageUtilExtensions.colorButtonImageUrlWithFileName(fileName);
                buttons[i].setImageUrl(imageUrl);
                // The tag carries the colour number that colorButtonTapped reads back.
                buttons[i].setTag(Integer.valueOf(v.color));
                buttons[i].setVisibility(View.VISIBLE);
            } else {
                buttons[i].setVisibility(View.INVISIBLE);
            }
        }

        // This will display the item title, rather than show a blank field
        itemLabel.setText(item.name);
        
        refreshItem();
    }

    /**
     * Redraws the preview image, the XP label and the price for the current item.
     */
    void refreshItem()
    {
		itemImageView.setImageUrl(ImageUtilExtensions.itemPreviewImageUrlWithFileName(item.imagePath));
		expLabel.setText(StringUtil.stringWithAmount(item.experience) + "XP");
		// A positive favor cost is shown with the gem icon in place of the coin price; an item
		// with favorCost 0 and cost 250 shows its coin amount with the coins icon.
		if (item.favorCost > 0)
		{
			coinsLabel.setText(StringUtil.stringWithAmount(item.favorCost));
			S8Bitmap.setImageResource(costImageView, R.drawable.gem_small);
		}
		else
		{
			coinsLabel.setText(StringUtil.stringWithAmount(item.cost));
			S8Bitmap.setImageResource(costImageView, R.drawable.coins_small);
		}
    }
}
