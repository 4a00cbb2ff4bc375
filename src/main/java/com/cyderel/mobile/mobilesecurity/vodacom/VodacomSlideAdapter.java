/*
 * Supplies the three pages of an intro ViewPager. The constructor loads every heading and
 * description from string resources into fixed arrays. instantiateItem inflates one slide per
 * position and fills it from those arrays, and destroyItem removes it. Only the first heading gets
 * extra styling.
 */
package com.cyderel.mobile.mobilesecurity.vodacom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.cyderel.mobile.mobilesecurity.R;

public class VodacomSlideAdapter extends PagerAdapter {

    public Context context;
    /**
     * getCount returns this array's length, so the pager always has three pages, matching the
     * indexes 0 to 2 that the setters fill.
     */
    public String[] slide_headings = new String[3];
    public String[] slide_description = new String[3];
    public Resources resources;

    public VodacomSlideAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        setResourcesTitle();
        setResourcesDescription();
    }

    @Override
    public int getCount() {
        return slide_headings.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated view itself as the page key, so matching a view to
        // a key is an identity check.
        return (view == o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.vodacom_slide_layout, container, false);

        TextView slideHeading = (TextView) view.findViewById(R.id.tv_wellcomeBG_vodacom);
        TextView slideDescription = (TextView) view.findViewById(R.id.tv_meet_bg_intro_vodacom);

        // On the first page, the heading from character 22 to the end is drawn at 80% size in
        // normal style. That string must be at least 22 characters long, or setSpan throws.
        if (position == 0) {

            String heading = slide_headings[position];
            Spannable span = new SpannableString(heading);
            span.setSpan(new RelativeSizeSpan(0.8f), 22, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.NORMAL), 22, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            slideHeading.setText(span);

        } else {
            slideHeading.setText(slide_headings[position]);
        }

        slideDescription.setText(slide_description[position]);

        // The layout was inflated with attachToRoot false, so the view must be added to the
        // container here.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the root of vodacom_slide_layout to be a ConstraintLayout.
        container.removeView((ConstraintLayout) object);
    }

    public void setResourcesTitle() {

        // If resources were null the entries would stay null. The constructor sets resources from
        // the context before calling this method, so they are filled in practice.
        if (resources != null) {

            slide_headings[0] = resources.getString(R.string.vodacom_wellcome_to_cyderel);
            slide_headings[1] = resources.getString(R.string.vodacom_cyderel_n_mobile_security);
            slide_headings[2] = resources.getString(R.string.vodacom_tv_title_thirdScreen_Vodacom);
        }
    }

    public void setResourcesDescription() {

        if (resources != null) {

            slide_description[0] = resources.getString(R.string.vodacom_meet_the_cyderel_app_built_for_securing_n_your_mobile_devices);
            slide_description[1] = resources.getString(R.string.vodacom_description_secondScreen);
            slide_description[2] = resources.getString(R.string.vodacom_description_thirdScreen);
        }
    }
}
