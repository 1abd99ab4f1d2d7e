/*
 * Shows the daily login bonus: the cash amount and, when the four-day bonus is enabled, a row of
 * four day images marking past, current and coming days. The constructor inflates the layout,
 * finds the views, makes the okay button dismiss the dialog and passes the login info to init,
 * which fills them in.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8StrokedLabel;
import com.belratix.dolphin.model.LoginInfo;

public class DailyBonusView extends DialogView {
    S8StrokedLabel baseBonusLabel = null;
    TextView bonusLabel;
    ImageView day1ImageView;
    ImageView day2ImageView;
    ImageView day3ImageView;
    ImageView day4ImageView;
    RatingView ratingBarImageView;

    public DailyBonusView(Context context, LoginInfo loginInfo) {
        super(context);
        this.ratingBarImageView = null;
        S8LayoutInflater.getInflater(context).inflate(R.layout.daily_bonus_view, this, true);
        this.bonusLabel = (TextView) findViewById(R.id.bonus_label);
        // The day image views are looked up only when the four-day bonus is enabled.
        if (RootAppBase.HAS_4DAY_DAILY_BONUS()) {
            this.day1ImageView = (ImageView) findViewById(R.id.day1_image_view);
            this.day2ImageView = (ImageView) findViewById(R.id.day2_image_view);
            this.day3ImageView = (ImageView) findViewById(R.id.day3_image_view);
            this.day4ImageView = (ImageView) findViewById(R.id.day4_image_view);
        }
        findViewById(R.id.okay_button).setOnClickListener(new
         View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        init(loginInfo);
    }

    public void init(LoginInfo loginInfo) {
        if (this.baseBonusLabel != null) {
            this.baseBonusLabel.setText(String.valueOf(loginInfo.baseBonusCash));
        }
        this.bonusLabel.setText(String.valueOf(loginInfo.bonusCash));
        ImageView[] dayImageViews = {this.day1ImageView, this.day2ImageView, this.day3ImageView, this.day4ImageView};
        // Day i (counted from 0) is a past day when below dailyBonusCount - 1, the current day
        // when equal to it, and a coming day when above it. With dailyBonusCount 3, days 1 and 2
        // show as past, day 3 as current and day 4 as coming. A count of 0 marks all four as
        // coming.
        for (int i = 0; i < 4; i++) {
            if (i < loginInfo.dailyBonusCount - 1) {
                S8Bitmap.setImageResource(dayImageViews[i], R.drawable.bonus_prev_day_backgr);
            } else if (i == loginInfo.dailyBonusCount - 1) {
                S8Bitmap.setImageResource(dayImageViews[i], R.drawable.bonus_curr_day_backgr);
            } else if (i > loginInfo.dailyBonusCount - 1) {
                S8Bitmap.setImageResource(dayImageViews[i], R.drawable.bonus_next_day_backgr);
            }
        }
        if (this.ratingBarImageView != null) {
            this.ratingBarImageView.setRating(GameContext.instance().userInfo.happiness / 100);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.ratingBarImageView.getLayoutParams();
            this.ratingBarImageView.setLayoutParams(layoutParams);
        }
    }
}
