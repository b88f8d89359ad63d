/*
 * Loads the home picture data and keeps the rows that match the screen's shape. It schedules a
 * one-time action modal once its image is available, then picks a gallery strategy and asks the
 * activity to set up its background. execute starts the fetch, and both the success and the error
 * callbacks post initHomeStrategy to the handler. The homePhotos list is shared between those
 * callbacks and the strategy, so after an error the strategy uses whatever rows the list already
 * holds.
 */
package com.zalralor.devpackage.home;

import android.util.DisplayMetrics;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.devpackage.R;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

class HomeGalleryTask extends HomeTaskAbstract {
    
    static final String TAG = "com.zalralor.devpackage.home.HomeGalleryTask";
    
    private DataRow actionModalRow;
    /**
     * Cleared and refilled on each successful response, then handed to the strategy that is built.
     */
    private List<DataRow> homePhotos = new ArrayList<DataRow>();
    
    HomeGalleryTask(BaseActivity activity) {
        super(activity);
    }
    
    /** {@inheritDoc} */
    @Override
    public void stop() {
        
    }
    
    /** {@inheritDoc} */
    @Override
    public void start() {
        
    }
    
    /** {@inheritDoc} */
    @Override
    public void execute() {
        L.i(TAG, "Retrieving home gallery...");
        DataAccess.newInstance().getData(confMan.getHomePicturesUrl(), AppSections.HOME, new OnGalleryDataReadyListener());
    }
    
    private class OnGalleryDataReadyListener extends OnDataReadyAdapter {
        
        @Override
        public void onDataReady(Object response) {
            HomeModel homeModel = (HomeModel) response;
            
            final ImageAccess imageAccess = ImageAccess.get();
            
            initHomePhotos(homeModel);
            
            actionModalRow = homeModel.getModalDataRow();
            
            // The modal is shown only when the response has a modal row and ContentManager has not
            // recorded its id as viewed.
            if (actionModalRow != null && !ContentManager.newInstance().hasBeenViewed(actionModalRow.getValue(R.string.K_ID))) {
                final String encModalImgUrl = actionModalRow.getValue(R.string.K_ONE_X);
                
                // An image that is already stored schedules the modal at once; otherwise the modal
                // is scheduled from the callback passed to put.
                if (ImageAccess.exists(encModalImgUrl)) {
                    processActionModal();
                } else {
                    imageAccess.put(encModalImgUrl, true, new Runnable() {
                        public void run() {
                            processActionModal();
                        }
                    });
                }
            }
            
            handler.post(new Runnable() {
                public void run() {
                    initHomeStrategy();
                }
            });
        }
        
        @Override
        public void onDataError(Exception exception) {
            // The error is logged and the photos already held are used, so the background is
            // still set up.
            L.d(TAG, "", exception);
            handler.post(new Runnable() {
                public void run() {
                    initHomeStrategy();
                }
            });
        }
        
    }
    
    private void initHomeStrategy() {
        // With no matching photos, no strategy is built, but the activity's background is still
        // set up.
        int size = homePhotos.size();
        
        if (size > 0) {
            IHomeStrategy strategy;
            String strategyStr = confMan.getValue(R.string.K_HOME_VIEW_STYLE, "default");
            
            // The default style, or a single photo, selects the infinite gallery; only a style
            // equal to the slideshow key with two or more photos selects the slideshow, and any
            // other value falls back to the gallery.
            if (strategyStr.equalsIgnoreCase("default") || size == 1) {
                strategy = new InfiniteGalleryStrategy(activity, homePhotos);
            } else if (strategyStr.equals(Keys.get(R.string.K_SLIDESHOW))) {
                strategy = new SlideShowStrategy(activity, homePhotos);
            } else {
                strategy = new InfiniteGalleryStrategy(activity, homePhotos);
            }
            
            strategy.init();
        }
        
        activity.initBackground();
    }
    
    private void processActionModal() {
        // The modal opens 3000 ms after it is scheduled.
        handler.postDelayed(new Runnable() {
            
            public void run() {
                ActionModalDialog dialog = new ActionModalDialog(activity, R.style.MoroActionModalDialogStyle);
                dialog.init(actionModalRow);
                dialog.show();
            }
        }, 3000);
    }
    
    private void initHomePhotos(HomeModel homeModel) {
        boolean isWideScreen = isWideScreen();
        
        List<DataRow> rows = homeModel.getData();
        
        homePhotos.clear();
        
        // Wide screens keep only rows whose platform is the wide-device value, and other screens
        // keep only rows marked "all"; rows with any other platform are dropped.
        for (int i = 0; i < homeModel.getData().size(); i++) {
            if (isWideScreen) {
                if (rows.get(i).getValue(R.string.K_PLATFORM).equals("iphoneX")) {
                    homePhotos.add(rows.get(i));
                }
            } else {
                if (rows.get(i).getValue(R.string.K_PLATFORM).equals("all")) {
                    homePhotos.add(rows.get(i));
                }
            }
        }
    }
    
    private boolean isWideScreen() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        
        // Compares height over width: 1080x2280 gives about 2.11 and counts as wide, while
        // 1080x1920 gives about 1.78 and does not.
        return metrics.heightPixels / (float) metrics.widthPixels > 1.9;
    }
    
}
