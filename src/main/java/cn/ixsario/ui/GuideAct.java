/*
 * Guide screen built from a four-page pager. Each page shows guide images and a progress image,
 * and the last page carries a start button. Tapping that button or dragging past the last page
 * marks the guide as read in AppLocalCache, starts MainAct and finishes this screen. Back is
 * swallowed, so those two paths are the only ways out.
 */
package cn.ixsario.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.widget.HackyViewPager;
import cn.ixsario.R;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.local.data.UserSqlHelper;
import cn.ixsario.model.User;

public class GuideAct extends BaseAct {

    /**
     * Pages are built on demand in instantiateItem and removed in destroyItem. Each page's view
     * serves as its own key object, which is why isViewFromObject compares by identity.
     */
    private PagerAdapter adapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // The count is fixed at four. The switch cases 0 to 3 below and the value 3 in jump()
            // must change together with it.
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(container.getContext(), R.layout.guide_item, null);
            ImageView ivPic = (ImageView)view.findViewById(R.id.iv_guide_item);
            ImageView ivPic2 = (ImageView)view.findViewById(R.id.iv_guide_item2);
            final Button btnstar = (Button)view.findViewById(R.id.btn_start);//取得控件
            ImageView ivProg = (ImageView)view.findViewById(R.id.iv_prog);
            // Pages 0 to 2 differ only in their pictures and progress image. Page 3 uses a
            // different secondary background, hides the progress image and shows the start button.
            switch (position) {
                case 0:
                    ivPic.setImageResource(R.drawable.guide_1);
                    ivPic2.setBackgroundResource(R.drawable.guide_12);
                    ivProg.setImageResource(R.drawable.guide_prog_1);
                    break;

                case 1:
                    ivPic.setImageResource(R.drawable.guide_2);
                    ivPic2.setBackgroundResource(R.drawable.guide_12);
                    ivProg.setImageResource(R.drawable.guide_prog_2);
                    break;

                case 2:
                    ivPic.setImageResource(R.drawable.guide_3);
                    ivPic2.setBackgroundResource(R.drawable.guide_12);
                    ivProg.setImageResource(R.drawable.guide_prog_3);
                    break;

                case 3:
                    ivPic.setImageResource(R.drawable.guide_4);
                    ivPic2.setBackgroundResource(R.drawable.guide_22);
                    ivProg.setVisibility(View.GONE);
                    btnstar.setVisibility(View.VISIBLE);
                    // The listener is attached only on page 3, the one page where the button is
                    // made visible.
                    btnstar.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppLocalCache.setGuideReaded(true);
                            Intent intent = new Intent(GuideAct.this, MainAct.class);
                            ActivityUtil.startActivity(GuideAct.this, intent);
                            finish();
                        }
                    });
                    break;
            }

            // The pager expects instantiateItem to add the view itself. The returned view is then
            // matched back in isViewFromObject and removed in destroyItem.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);

        HackyViewPager viewPager = (HackyViewPager)findViewById(R.id.hvp_guide);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // position is the last page index reported by onPageScrolled. state and previousState
            // are the last two scroll states, updated together in onPageScrollStateChanged.
            int previousState;
            int state;
            int position;

            @Override
            public void onPageSelected(int selectedPosition) {
                jump();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                this.position = position;
                jump();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                previousState = this.state;
                this.state = state;
                jump();
            }

            // Leaves the guide when the user drags past the last page
            private void jump() {
                // Example: on page 3 the user drags (IDLE to DRAGGING), and with no page to settle
                // to, the drag ends straight at IDLE. previousState is then DRAGGING and the guide
                // is left. A drag back toward page 2 reports position 2 or passes through
                // SETTLING, so it does not fire.
                if (position == 3 &&
                    state == ViewPager.SCROLL_STATE_IDLE &&
                    previousState == ViewPager.SCROLL_STATE_DRAGGING) {
                    AppLocalCache.setGuideReaded(true);
                    Intent intent = new Intent(GuideAct.this, MainAct.class);
                    ActivityUtil.startActivity(GuideAct.this, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is disabled on the guide screen
    }

    protected boolean needLogin() {
        // Returns true when getLoginedUser returns null, meaning no logged-in user is stored.
        UserSqlHelper userSqlHelper = UserSqlHelper.getInstance(this);
        User currentUser = userSqlHelper.getLoginedUser();

        return currentUser == null;
    }

}
