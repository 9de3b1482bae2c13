/*
 * Shows a paged list of photo items for one content category, with a drawer of albums, a sort
 * spinner, category tabs and native ads mixed into the grid. onCreate builds the drawer, and then
 * init starts the first page load. Each load runs PhotoParser in a loadMoreListView task, and
 * initDB stores the fetched page under the activity's lock. The first page of a list goes to
 * initView, which builds the adapter, the ad wrapper and the paging scroll listener; later pages,
 * asked for by that listener, are appended in loadMoreDone. Sort, album, category and view-mode
 * changes all call reLoad, which cancels the pending task, empties the lists and starts over from
 * page 0.
 */
package com.miriria.coc.tips.layouts;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.clockbyte.admobadapter.AdmobRecyclerAdapterWrapper;
import com.clockbyte.admobadapter.ContentAdLayoutContext;
import com.clockbyte.admobadapter.EAdType;
import com.clockbyte.admobadapter.InstallAppAdLayoutContext;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.miriria.coc.tips.R;
import com.miriria.coc.tips.ads.AdNative;
import com.miriria.coc.tips.alarm.AlarmUtil;
import com.miriria.coc.tips.common.CommonActivity;
import com.miriria.coc.tips.common.HelperPath;
import com.miriria.coc.tips.common.Keys;
import com.miriria.coc.tips.gcm.RegistrationIntentService;
import com.miriria.coc.tips.layouts.adapters.PhotoListRecycleAdapter;
import com.miriria.coc.tips.layouts.models.Photo;
import com.miriria.coc.tips.layouts.parser.PhotoParser;
import com.miriria.coc.tips.layouts.utils.LazyPagingRecycleScrollListener;
import com.miriria.coc.tips.layouts.utils.UIUtil;
import com.miriria.lib.helper.Function;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * List state lives in fields shared by the UI thread and the background load; reLoad and initDB
 * take the activity's own lock around swapping the lists.
 */
public class MapHomeActivity extends CommonActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    Context ctx = this;
    /**
     * Device id from Keys, passed to the favorites query in initDB.
     */
    String deviceNumber;
    LinearLayout conBTNCategory;
    LinearLayout conBTNSort;
    LinearLayout llMain;
    ImageView imageAll;

    ProgressBar progressBar;
    TextView txtNote;
    ProgressDialog dialog;
    /**
     * TownHall is the list label shown in the title and on txtAll, SortName is the spinner's
     * current text, and CatName is the text of the last tab clicked.
     */
    String TownHall = "", SortName = "", CatName = "";
    String htype = "map";
    /**
     * 1 shows a grid and any other value a one-column list; the options menu toggles it between 1
     * and 2.
     */
    int orderType = 1;
    LinearLayout errorContent;
    boolean needsScrollListener = true;
    /**
     * When true, initDB fetches the device's favorites in place of the category and album listing,
     * and initView hides the category bar.
     */
    Boolean isFavorite = false;
    /**
     * pageIndex counts from 0 and grows by one for each later page. albumId 0 means no album, as
     * after a tab click or the drawer's first entry. onCreate replaces categoryId from the intent.
     */
    int pageSize = 100, pageIndex = 0, sortType = Keys.SortNew, categoryId = Keys.CatTPs, albumId = 0;
    RecyclerView listViewRecycle;
    TextView txtMapsMC, txtSkinsMC, txtModsMC, txtTPacksMC, txtGuideMC, txtAll;
    LinearLayout conAll, empty_list;
    ViewGroup.LayoutParams paramsExample;

    InterstitialAd mInterstitialAd;
    /**
     * Activity started by go after an interstitial closes or when none is ready; go does nothing
     * while it is null.
     */
    Intent intent;
    String tag = "MapHome";

    /**
     * Content type sent with every query, to the adapter and to the base class's search.
     */
    int catTypeId = Keys.CatTypeId;

    DrawerLayout drawer;
    NavigationView navigationView;
    /**
     * True from the start of a list's load until its first page is shown. It routes that page to
     * initView, limits the blocking dialog to first pages, and makes reLoad and the scroll
     * listener do nothing.
     */
    Boolean isFirst = true;

    Timer updateAdsTimer;

    /**
     * The adapter's list. For the first page it is the very list the parser returned, and while a
     * next page loads it ends in a null loading row.
     */
    List<Photo> listData = new ArrayList<>();
    /**
     * The page fetched last; a size below pageSize tells the scroll listener that no further page
     * exists.
     */
    List<Photo> listPhotos;

    PhotoListRecycleAdapter adapterList;
    /** The page load started last; reLoad cancels it, as its page belongs to the old list. */
    AsyncTask<String, Void, String> loadTask;
    /**
     * Wraps adapterList to place native ads among the items; it is attached only when ads in the
     * grid are enabled.
     */
    AdmobRecyclerAdapterWrapper adapterWrapper;
    /**
     * Set in onCreate; it makes imageAll visible, and a click on imageAll finishes the activity.
     */
    boolean showExit = false;

    /**
     * Grid columns for the current list, forced to 1 in list mode; it also sets the spacing of the
     * ads.
     */
    int columns = 1;

    /**
     * Fills the sort spinner from a string array. For the install-guide category the fourth entry
     * (index 3) is dropped, so later positions shift down by one there.
     */
    void loadSpin(){
        final Spinner spinner = (Spinner) findViewById(R.id.spinnerSort);
        String[] arrSpinner = getResources().getStringArray(R.array.spiner_sort);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < arrSpinner.length; i++) {
            list.add(arrSpinner[i]);
        }
        if(categoryId == Keys.CatInstallGuide)
            list.remove(3);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, list);

        adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The sort type is looked up by the entry's text, not its position, so the dropped
                // entry does not upset the mapping.
                SortName = adapter.getItem(pos);
                sortType = Keys.getSortType(SortName);
                reLoad();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The list starts with the first entry and Keys.SortNew. If a selection event arrives
        // while a first page is loading, reLoad only rebuilds the drawer menu.
        spinner.setSelection(0);
        sortType = Keys.SortNew;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.map_activity_home);
        super.onCreate(savedInstanceState);
        // The category comes from the intent extra "categoryId" and falls back to Keys.CatMap.
        categoryId = getIntent().getIntExtra("categoryId", Keys.CatMap);
        showExit = true;

        super.setCatTypeIdSearch(catTypeId);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // This must run before init, because init's setAlbums(null) reads the drawer menu's first
        // item. categoryId must therefore be one of the five categories that loadDrawerMenu fills
        // a menu for.
        loadDrawerMenu();

        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_app_id));
        // The app's start arms the daily reminder and registers for push messages.
        AlarmUtil.setAutoAlarm(this);
        startService(new Intent(this, RegistrationIntentService.class));

        // init starts the first page load; startAds then fills the banner placeholder, and
        // loadSpin sets up sorting for the chosen category.
        init();
        startAds();
        loadSpin();
        checkPermission();
    }

    /**
     * Asks for external-storage write access if it is missing; when it is already held, picks the
     * storage path at once. Out-of-memory errors are dropped, and other exceptions go to
     * Keys.reportCrash.
     */
    void checkPermission() {
        try {
            int permissionCheck = ContextCompat.checkSelfPermission(MapHomeActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            boolean granted = permissionCheck == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                ActivityCompat.requestPermissions(MapHomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            } else
                HelperPath.findBestSdCardPath(MapHomeActivity.this, null);

        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant of the start-up request chooses the storage path, as checkPermission does when
        // the permission is already held.
        if (requestCode == REQUEST_WRITE_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            HelperPath.findBestSdCardPath(MapHomeActivity.this, null);
    }

    /**
     * Rebuilds the drawer menu from one menu resource per category; with no matching category it
     * stays empty. The order values of its items drive onNavigationItemSelected. A null tint list
     * lets the item icons keep their own colours.
     */
    void loadDrawerMenu() {
        navigationView.getMenu().clear();
        if (categoryId == Keys.CatMap)
            navigationView.inflateMenu(R.menu.drawer_maps);
        if (categoryId == Keys.CatMods)
            navigationView.inflateMenu(R.menu.drawer_mods);
        if (categoryId == Keys.CatSkins)
            navigationView.inflateMenu(R.menu.drawer_skins);
        if (categoryId == Keys.CatTPs)
            navigationView.inflateMenu(R.menu.drawer_texture_packs);
        if (categoryId == Keys.CatInstallGuide)
            navigationView.inflateMenu(R.menu.drawer_tips);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
    }

    /**
     * Runs only when Keys.checkIsAds allows. It loads an auto-refreshing native banner into
     * fl_adplaceholder and passes both the app-install and the content banner layouts.
     */
    void startAds() {
        if (!Keys.checkIsAds(this))
            return;

        int layoutInstall = R.layout.ad_app_install_banner;
        int layoutContent = R.layout.ad_content_banner;
        int placeHolder = R.id.fl_adplaceholder;
        boolean isAutoFresh = true;
        boolean isHasGoogle = true;

        AdNative.refreshAdBanner(isHasGoogle, isAutoFresh, MapHomeActivity.this, getString(R.string.ad_id_na_1), placeHolder, layoutInstall, layoutContent);
    }

    /**
     * Builds the toolbar title as label and sort, filling blanks with defaults. For example,
     * TownHall "TH 9" with SortName S gives "TH 9 - S"; an empty label becomes "All maps", and an
     * empty sort becomes the sort_vote string.
     */
    void setTitleCoc() {
        setTitle("");
        if (TownHall.length() == 0)
            TownHall = "All maps";
        if (SortName.length() == 0)
            SortName = getString(R.string.sort_vote);
        super.setTitleTB(TownHall + " - " + SortName);
    }

    @Override
    public void onBackPressed() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first, so back closes it rather than leaving the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base class builds the menu; this hides the drop item and shows the view-mode toggle
        // and search.
        super.onCreateOptionsMenu(menu);
        super.showMenuItem(R.id.menu_drop, false);
        super.showMenuItem(R.id.menu_view, true);
        super.showMenuItem(R.id.action_search, true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The view item's title names the mode a tap switches to. Title "grid" sets orderType 1
        // (grid) and relabels the item "list", and a tap on "list" does the reverse. reLoad is
        // needed because initView picks the item layouts.
        if (item.getItemId() == R.id.menu_view) {
            if (item.getTitle().equals("grid")) {
                orderType = 1;
                item.setIcon(R.drawable.ic_view_list_white_24dp);
                item.setTitle("list");
            } else {
                orderType = 2;
                item.setIcon(R.drawable.ic_view_comfy_white_24dp);
                item.setTitle("grid");
            }
            reLoad();
        }

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Entries are told apart by their menu order, not their item id. Order 0 clears the album
        // and the favorites choice. An order above 3000 changes neither, yet the list still
        // reloads.
        int id = item.getOrder();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);

        if (id == 0) {
            TownHall = "";
            albumId = 0;
            isFavorite = false;
        }
        // order 3000 marks the favorites entry, lower orders are album ids
        if (id < 3000 && id > 0) {
            albumId = id;
            isFavorite = false;
            TownHall = item.getTitle().toString();
        } else if (id == 3000) {
            isFavorite = true;
            TownHall = "Favorite";
        }
        // setAlbums then sets the label from the item's title, replacing the TownHall values set
        // above; for example "Town Hall 9" becomes "TH 9".
        setAlbums(item);
        reLoad();
        return true;
    }

    /**
     * Looks up the views and wires the tabs, marks the current category's tab, labels the list
     * from the drawer's first entry, and starts the first load.
     */
    void init() {
        conBTNCategory = (LinearLayout) findViewById(R.id.conBTNCategory);
        conBTNSort = (LinearLayout) findViewById(R.id.conBTNSort);
        empty_list = (LinearLayout) findViewById(R.id.empty_list);
        errorContent = (LinearLayout) findViewById(R.id.errorContent);
        deviceNumber = Keys.getDeviceNumber(this);

        listViewRecycle = (RecyclerView) findViewById(R.id.listViewRecycle);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        txtMapsMC = (TextView) findViewById(R.id.txtMapsMC);
        paramsExample = txtMapsMC.getLayoutParams();
        txtModsMC = (TextView) findViewById(R.id.txtModsMC);
        txtSkinsMC = (TextView) findViewById(R.id.txtSkinsMC);
        txtTPacksMC = (TextView) findViewById(R.id.txtTPacksMC);
        txtGuideMC = (TextView) findViewById(R.id.txtGuideMC);

        conAll = (LinearLayout) findViewById(R.id.conAll);
        txtAll = (TextView) findViewById(R.id.txtAll);
        imageAll = (ImageView) findViewById(R.id.imageAll);

        txtMapsMC.setOnClickListener(clickTabListener);
        txtSkinsMC.setOnClickListener(clickTabListener);
        txtModsMC.setOnClickListener(clickTabListener);
        txtTPacksMC.setOnClickListener(clickTabListener);
        txtGuideMC.setOnClickListener(clickTabListener);
        txtAll.setOnClickListener(clickTabListener);
        imageAll.setOnClickListener(clickTabListener);

        if(showExit)
            imageAll.setVisibility(View.VISIBLE);

        // The texture-packs tab is marked first, and checkCate then moves the mark to the tab for
        // categoryId.
        setTextButton(txtTPacksMC);
        setAlbums(null);
        checkCate();

        isFirst = true;
        loadMore();
    }

    /**
     * With null it takes the drawer's first item. The label shortens "Town Hall" to "TH" for the
     * title, while txtAll shows the full title.
     */
    void setAlbums(MenuItem menuItem) {
        if (menuItem == null)
            menuItem = navigationView.getMenu().getItem(0);
        TownHall = menuItem.getTitle().toString().replace("Town Hall", "TH");
        txtAll.setText(menuItem.getTitle());
    }

    /**
     * Marks the tab that matches categoryId; with no match, the marks stay as they were.
     */
    void checkCate() {
        if (categoryId == Keys.CatMap)
            setTextButton(txtMapsMC);
        if (categoryId == Keys.CatMods)
            setTextButton(txtModsMC);
        if (categoryId == Keys.CatSkins)
            setTextButton(txtSkinsMC);
        if (categoryId == Keys.CatTPs)
            setTextButton(txtTPacksMC);
        if (categoryId == Keys.CatInstallGuide)
            setTextButton(txtGuideMC);
    }

    void showTxtButton(boolean isShow) {
        if (isShow)
            conBTNCategory.setVisibility(View.VISIBLE);
        else
            conBTNCategory.setVisibility(View.GONE);
    }

    /**
     * imageAll and txtAll act and return at once, so the TextView cast below only ever sees a tab.
     * A tab sets its category, clears the album, marks itself and labels the list "All" plus its
     * text (a tab reading X gives "All X") before reloading. reLoad also rebuilds the drawer for
     * the new category.
     */
    private View.OnClickListener clickTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView txtView;
            switch (v.getId()) {
                case R.id.imageAll:
                    finish();
                    return;
                case R.id.txtAll:
                    if (!drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.openDrawer(GravityCompat.START);
                    }
                    return;
                case R.id.txtMapsMC:
                    txtView = txtMapsMC;
                    categoryId = Keys.CatMap;
                    albumId = 0;
                    break;
                case R.id.txtSkinsMC:
                    txtView = txtSkinsMC;
                    categoryId = Keys.CatSkins;
                    albumId = 0;
                    break;
                case R.id.txtModsMC:
                    txtView = txtModsMC;
                    categoryId = Keys.CatMods;
                    albumId = 0;
                    break;
                case R.id.txtTPacksMC:
                    txtView = txtTPacksMC;
                    categoryId = Keys.CatTPs;
                    albumId = 0;
                    break;
                case R.id.txtGuideMC:
                    txtView = txtGuideMC;
                    categoryId = Keys.CatInstallGuide;
                    albumId = 0;
                    break;
                default:
                    txtView = null;
                    break;
            }

            setTextButton(txtView);
            CatName = ((TextView) v).getText().toString();
            TownHall = "All " + CatName;
            txtAll.setText(TownHall);
            setTitleCoc();
            reLoad();
        }
    };

    /**
     * This public form taking a View suits Android's XML onClick attribute; it runs the same
     * reload.
     */
    public void reLoad(View v) {
        reLoad();
    }

    /**
     * Runs on the loader's background thread. Only pages after the first move pageIndex on: the
     * first call asks for page 0, and the third asks for page 2. When listData is empty, the page
     * becomes listData itself, so the adapter made in initView shares the parser's list.
     */
    void initDB(AsyncTask<String, Void, String> task) {
        if (!isFirst) pageIndex = pageIndex + 1;

        List<Photo> page;
        if (isFavorite)
            page = PhotoParser.getListPhotosFavorites(deviceNumber, pageIndex, pageSize, catTypeId);
        else
            page = PhotoParser.getListPhotoAll(sortType, pageIndex, pageSize, albumId, categoryId, catTypeId);
        // A load that a reload cancelled meanwhile leaves the new list alone; reLoad's reset
        // holds the same lock.
        synchronized (this) {
            if (task.isCancelled())
                return;
            listPhotos = page;
            // Only a list's first page becomes listData; later pages wait in listPhotos until
            // loadMoreDone appends them on the UI thread.
            if (listData.isEmpty())
                listData = listPhotos;
        }
    }

    /**
     * Called for the first page of each list. It builds a new layout manager, adapter and ad
     * wrapper every time, so the old list's adapter is let go.
     */
    void initView() {
        // conBTNSort's params, with the scroll flags cleared so the bar stays put while the list
        // scrolls, are also given to conBTNCategory; both views then share one params object.
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) conBTNSort.getLayoutParams();
        lp.setScrollFlags(0);
        conBTNCategory.setLayoutParams(lp);
        if (isFavorite) {
            showTxtButton(false);
            super.setTitleTB("Favorites");
        } else
            showTxtButton(true);

        if (listData != null && listData.size() != 0) {
            empty_list.setVisibility(View.GONE);
            errorContent.setVisibility(View.GONE);
            listViewRecycle.setVisibility(View.VISIBLE);

            // The column count comes from Keys for this device. sWItem, the width of one cell in
            // pixels, goes to the adapter for sizing items.
            columns = Keys.getColumnForGridDefault(ctx);

            int sW = Function.getScreenW1(ctx);
            Log.e("lam->","sW="+sW);

            // sW / columns is integer division, so the rounding has no effect. For example, 1080 px
            // across 3 columns gives 360 px per item.
            int sWItem = Math.round(sW / columns);
            int targetHeight = Math.round(sWItem * 0.8f);

            int layoutId = R.layout.item_map_grid;
            int layoutIdInstall = R.layout.ad_app_install_grid;
            int layoutIdContent = R.layout.ad_content_grid;

            // List mode swaps in the list layouts for items and for both ad kinds and forces one
            // column.
            if (orderType != 1) {
                layoutId = R.layout.item_map_list;
                layoutIdInstall = R.layout.ad_app_install_list;
                layoutIdContent = R.layout.ad_content_list;
                columns = 1;
            }

            GridLayoutManager layoutManager = new GridLayoutManager(this, columns);

            listViewRecycle.setLayoutManager(layoutManager);

            adapterList = new PhotoListRecycleAdapter(ctx, listData, layoutId, catTypeId, sWItem, columns, layoutManager);

            String appUnitId = getString(R.string.ad_id_na_list);
            String[] testDeviceIds = new String[] {"", "YOUR_TEST_DEVICE_ID"};

            // The wrapper asks for the two native ad kinds, app-install and content, each drawn
            // with the layout chosen above.
            adapterWrapper = new AdmobRecyclerAdapterWrapper(this, appUnitId, EnumSet.of(EAdType.ADVANCED_INSTALLAPP, EAdType.ADVANCED_CONTENT));

            // At most 30 ads are placed in the list.
            adapterWrapper.setLimitOfAds(30);
            adapterWrapper.setAdapter(adapterList);

            InstallAppAdLayoutContext installAppAdLayoutContext = new InstallAppAdLayoutContext(layoutIdInstall);
            adapterWrapper.setInstallAdsLayoutContext(installAppAdLayoutContext);

            ContentAdLayoutContext contentAdLayoutContext = new ContentAdLayoutContext(layoutIdContent);
            adapterWrapper.setContentAdsLayoutContext(contentAdLayoutContext);

            // In the grid an ad follows every two rows, so with 3 columns that is every 6 items;
            // in list mode it is every 3 items. Both modes put the first ad at index 2.
            if(columns>1) {
                adapterWrapper.setFirstAdIndex(2);
                adapterWrapper.setNoOfDataBetweenAds(columns*2);
            }else {
                adapterWrapper.setFirstAdIndex(2);
                adapterWrapper.setNoOfDataBetweenAds(3);
            }

            // The wrapper and its refresh timer are used only when Keys allows ads in the grid;
            // otherwise the plain adapter is shown and no timer starts.
            if(Keys.isADSInGrid && Keys.checkIsAds(this)){
                listViewRecycle.setAdapter(adapterWrapper);
                initUpdateAdsTimer();
            }else {
                listViewRecycle.setAdapter(adapterList);
            }

            // Asks for the next page as the end of the list nears. The isFirst check also covers
            // the gap after reLoad has emptied listData but before the new first page arrives.
            LazyPagingRecycleScrollListener listener = new LazyPagingRecycleScrollListener(layoutManager) {
                @Override
                public void onLoadMore() {
                    if (isFirst)
                        return;
                    // A short page, such as 40 items when pageSize is 100, was the last one, so
                    // paging stops there.
                    if (listPhotos.size() < pageSize)
                        return;
                    // a null entry acts as the loading row until the next page arrives
                    final Photo none = null;
                    // Only one page loads at a time: while the loading row is last, repeated calls
                    // add nothing.
                    if (listData.get(listData.size() - 1) != null) {
                        listData.add(none);
                        adapterList.notifyItemInserted(listData.size() - 1);
                        loadMore();
                    }
                }
            };
            // The scroll listener is attached once per reload; reLoad sets needsScrollListener back
            // to true so the next first page attaches one, in place of the last page's, whose
            // detached layout manager would call for a page at the first scroll.
            if (needsScrollListener) {
                listViewRecycle.clearOnScrollListeners();
                listViewRecycle.addOnScrollListener(listener);
                needsScrollListener = false;
            }
        } else {

            // An empty or missing first page shows the empty view for favorites and the error view
            // otherwise; no adapter or scroll listener is set up.
            if (isFavorite)
                empty_list.setVisibility(View.VISIBLE);
            else
                errorContent.setVisibility(View.VISIBLE);
            listViewRecycle.setVisibility(View.GONE);
        }
    }

    /**
     * The timer thread posts requestUpdateAd to the UI thread every 60 seconds, beginning 60
     * seconds after this call, since the wrapper's views must be changed on that thread.
     */
    private void initUpdateAdsTimer() {
        // A reload's list replaces the last list's timer, which onDestroy also cancels.
        if (updateAdsTimer != null)
            updateAdsTimer.cancel();
        updateAdsTimer = new Timer();
        updateAdsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //UPDATE ADS
                        adapterWrapper.requestUpdateAd();

                    }
                });

            }
        }, 60000, 60000);//Update ads every 60 seconds
    }

    /**
     * A loaded interstitial is shown, and its close then runs go; with no ad ready, go runs at
     * once.
     */
    void checkAdsGo() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else
            go();
    }

    /**
     * Does nothing until initAdInter has made the ad; an ad that is already loaded is kept rather
     * than fetched again.
     */
    void loadInterAd() {
        if (mInterstitialAd == null)
            return;
        if (!mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Makes the interstitial and starts its first load; after each close the next ad loads and go
     * runs.
     */
    void initAdInter() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                loadInterAd();
                go();
            }
        });
        loadInterAd();
    }

    void go() {
        if (intent != null)
            startActivity(intent);
    }

    /**
     * Starts the current list over from page 0 with the current sort, album and category. While a
     * first page is loading, it only rebuilds the drawer menu and starts no load.
     */
    void reLoad() {
        loadDrawerMenu();
        if (isFirst) return;

        synchronized (this) {
            // A next page still loading belongs to the old list: cancelled, it is not shown.
            if (loadTask != null)
                loadTask.cancel(false);
            // These are fresh lists rather than cleared ones, so the adapter still bound to the
            // old list keeps its data until initView replaces it.
            listPhotos = new ArrayList<>();
            listData = new ArrayList<>();
        }

        pageIndex = 0;
        setTitleCoc();
        // isFirst makes the coming page go to initView, and needsScrollListener makes initView
        // attach a new listener.
        isFirst = true;
        needsScrollListener = true;
        loadMore();
        super.showTBar();
    }

    /**
     * Marks one of the five tabs, or none when txtView is null, with the selected background and
     * gives the rest the plain one.
     */
    void setTextButton(TextView txtView) {

        List<TextView> list = new ArrayList<>();
        list.add(txtSkinsMC);
        list.add(txtTPacksMC);
        list.add(txtMapsMC);
        list.add(txtModsMC);
        list.add(txtGuideMC);

        for (TextView txt : list) {
            if (txt == txtView)
                txt.setBackgroundResource(R.drawable.txt_select_bg);
            else
                txt.setBackgroundResource(R.drawable.txt_select);
            // setBackgroundResource can replace a view's padding with the drawable's own, so the
            // padding is set again after it; the values are raw pixels.
            txt.setPadding(10, 12, 10, 12);
        }
    }

    /**
     * From Honeycomb on, the task runs on the shared thread pool rather than the serial executor,
     * so it does not wait behind other AsyncTasks.
     */
    void loadMore() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                loadTask = new loadMoreListView().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                loadTask = new loadMoreListView().execute();
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
            Keys.reportCrash("" + ex.toString());
        }
    }

    /**
     * The UI-thread half of a later page: it drops the trailing loading row if one is there, then
     * appends listPhotos and refreshes the whole list.
     */
    void loadMoreDone() {
        try {
            int size = listData.size() - 1;
            if (size > 0) {
                if (listData.get(size) == null) {
                    listData.remove(size);
                    adapterList.notifyItemRemoved(size);
                }
            }

            if (listPhotos.size() > 0) {
                // adapterList holds listData itself, so this one call appends the page.
                adapterList.addAll(listPhotos);
            }
            adapterList.notifyDataSetChanged();

        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
            Keys.reportCrash("" + ex.toString());
        }
    }

    /**
     * Creates the non-cancelable dialog once and reuses it; onPause drops it, so a later show
     * builds a new one.
     */
    private void showProgressDialog() {
        try {
            if (dialog == null) {
                dialog = new ProgressDialog(ctx);
                dialog.setMessage("Loading. Please wait...");
                dialog.setIndeterminate(false);
                dialog.setCancelable(false);
            }
            if (!dialog.isShowing())
                dialog.show();
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
            Keys.reportCrash("" + ex.toString());
        }

    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            if (dialog != null && dialog.isShowing())
                UIUtil.dismissProgressDialog(dialog);
            dialog = null;
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
            Keys.reportCrash("" + ex.toString());
        }
    }

    /**
     * Only first pages show or close the dialog; later pages use the loading row instead, so this
     * returns at once for them.
     */
    void setUIOk(Boolean isOk) {
        if (!isFirst) return;

        if (!isOk)
            showProgressDialog();
        else {
            UIUtil.dismissProgressDialog(dialog);
        }
    }

    /**
     * Cancelling the timer stops it from posting ad updates after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        try {
            UIUtil.dismissProgressDialog(dialog);
            if (updateAdsTimer != null)
                updateAdsTimer.cancel();
            super.onDestroy();
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
            Keys.reportCrash("" + ex.toString());
        }
    }

    /**
     * Loads one page: onPreExecute and onPostExecute run on the UI thread around initDB in the
     * background. A cancelled task never reaches onPostExecute, since AsyncTask calls onCancelled
     * instead, so a page dropped by reLoad is never shown.
     */
    class loadMoreListView extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            setUIOk(false);
        }

        @Override
        protected String doInBackground(String... params) {
            initDB(this);
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            setUIOk(true);
            // isFirst is cleared only after initView, so paging stays off until the adapter
            // exists.
            if (isFirst) {

                initView();
                isFirst = false;
            } else
                loadMoreDone();
        }
    }
}
