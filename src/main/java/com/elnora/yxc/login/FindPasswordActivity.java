/*
 * Hosts the two-step password recovery in a ViewPager and needs no presenter. setCurrentItem lets
 * a caller switch between the steps.
 */
package com.elnora.yxc.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ckr.common.mvp.MvpPresenter;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.R;

/**
 * 找回密码: the phone verification page, then the password setup page.
 */
public class FindPasswordActivity extends AppActivity {

    private ViewPager mViewPager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mViewPager = findViewById(R.id.view_pager);
        // FragmentPagerAdapter calls getItem only when a page has no fragment yet, so each step's
        // fragment is made once and then reused.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? VerifyPhoneFragment.newInstance() : SetupPasswordFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }

    /**
     * Item 1 shows SetupPasswordFragment; ViewPager clamps values outside 0..1.
     */
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
    }
}
