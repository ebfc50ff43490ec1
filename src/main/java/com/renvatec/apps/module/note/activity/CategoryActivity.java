/*
 * Lists note categories and lets the user add or edit them in a dialog. onCreate applies the
 * theme, asks the billing module for premium status and fills the list; a row tap opens the dialog
 * for that category, and the add menu item opens it empty. The dialog shows a color picker through
 * ColorModule, and picked colors come back through onReceiver into the shared color field, which
 * the OK handler writes to the category it saves. After a save, onUpdateCategoryListener reloads
 * the list and tells the note module to reload categories. Billing replies also land in onReceiver
 * and start ads when nothing was purchased.
 */
package com.renvatec.apps.module.note.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.module.ads.AdsModule;
import com.renvatec.apps.module.ads.model.AdsModel;
import com.renvatec.apps.module.billing.BillingModule;
import com.renvatec.apps.module.billing.model.BillingModel;
import com.renvatec.apps.module.color.ColorModule;
import com.renvatec.apps.module.color.model.ColorModel;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.adapter.CategoryManagerAdapter;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.define.Utility;
import com.renvatec.apps.module.note.listener.OnUpdateCategoryListener;
import com.renvatec.apps.module.note.model.NoteModel;
import com.renvatec.apps.module.note.view.CategoryView;
import com.renvatec.apps.note.R;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Receives module replies through OnReceiverListener, and acts as the OnUpdateCategoryListener
 * handed to the list adapter.
 */
public class CategoryActivity extends AppCompatActivity implements OnReceiverListener,OnUpdateCategoryListener{

    private CategoryManagerAdapter categoryAdapter;
    private ListView mCategoryListView;
    /**
     * Points at the name field of the most recently opened dialog, so onReceiver can recolor it;
     * it is null until the first dialog opens.
     */
    private EditText categoryEditText;
    /**
     * Shared by the dialog, the color picker replies and the OK handler, so the last picked color
     * is the one that gets saved.
     */
    private int color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Apply current theme
        int theme = ThemeUtil.getCurrentTheme(this);
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it.
        if (theme == ThemeUtil.THEME_DARK) {
            this.setTheme(R.style.AppThemeDark);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category);

        // Add Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.note_category_text);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Check premium version or not
        BillingModel billingModel = new BillingModel(this, null);
        // The reply comes back through onReceiver as a BillingModel, which decides whether ads are
        // loaded.
        billingModel.setRequestCode(0);
        ModMgr.getInstance().startModule(this, BillingModule.class, billingModel);

        // In the dark theme, both the list background and the ad container get the dark color.
        if (theme == ThemeUtil.THEME_DARK) {
            findViewById(R.id.as_background).setBackgroundResource(R.color.color_black_1);
            findViewById(R.id.ac_ads_view).setBackgroundResource(R.color.color_black_1);
        }

        Debug.d(CategoryView.class.getName(), "step 0 - 2 - 1");
        mCategoryListView = (ListView) findViewById(R.id.lvd_listview);

        Debug.d(CategoryView.class.getName(), "step 0 - 3");
        categoryAdapter = new CategoryManagerAdapter(this, this);
        mCategoryListView.setAdapter(categoryAdapter);
        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Passing the existing record means OK updates that row instead of inserting a new
                // one.
                TableCategory tableCategory = categoryAdapter.getTableCategory(position);
                showAdditionOrModifiedDialog(tableCategory);
            }
        });

        reloadCategories();
    }

    /*
   -------------------------------------------------------------------------
   ------------------------------ Override methods -------------------------
   -------------------------------------------------------------------------
    */

    // Add menu on action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_category, menu);

        // Enable icons
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            // Calls the non-public setOptionalIconsVisible(true) through reflection so menu items
            // show their icons. A missing method is ignored and the menu still works without
            // icons, but any other reflection failure is rethrown.
            try {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (NoSuchMethodException e) {
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return true;
    }

    // Actions on action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Either branch still falls through to the superclass handler.
        if (id == android.R.id.home) {
            finish();
        }else if (id == R.id.action_add_category) {
            // A null category makes the dialog create a new record on OK.
            showAdditionOrModifiedDialog(null);
        }
        return super.onOptionsItemSelected(item);
    }

    /*
   -------------------------------------------------------------------------
   ------------------------------ Private functions ------------------------
   -------------------------------------------------------------------------
    */

    // Display an input dialog to add a new category or modify the given one
    private void showAdditionOrModifiedDialog(final TableCategory tableCategory){
        // A stored color of 0 counts as unset, so such a category, like a new one, starts with the
        // #f84c44 default.
        if(tableCategory != null && tableCategory.getColor() != 0) {
            color = tableCategory.getColor();
        }
        else {
            color = Color.parseColor("#f84c44");
        }

        View promptsView = LayoutInflater.from(this).inflate(R.layout.category_additional_dialog, null);

        FrameLayout colorView = (FrameLayout) promptsView.findViewById(R.id.cad_color_view);
        // The picker is placed in the dialog's frame and starts at the current color; each pick
        // arrives in onReceiver.
        ColorModel colorModel = new ColorModel(this, colorView);
        colorModel.setRequestCode(ColorModel.REQUEST_SHOW);
        colorModel.setColor(color);
        ModMgr.getInstance().startModule(this, ColorModule.class, colorModel);

        // Apply font color
        int theme = ThemeUtil.getCurrentTheme(this);
        if (theme == ThemeUtil.THEME_DARK) {
            TextView cadTitle = (TextView)promptsView.findViewById(R.id.cad_title);
            cadTitle.setTextColor(Color.WHITE);
        }

        // This is the same view that name looks up below, so the name text is drawn in the
        // category's color.
        categoryEditText = (EditText)promptsView.findViewById(R.id.note_category_name_edittext);
        categoryEditText.setTextColor(color);

        AlertDialog.Builder alertDialogBuilder = ThemeUtil.getAlertDialog(this);

        alertDialogBuilder.setView(promptsView);
        final EditText name = (EditText) promptsView.findViewById(R.id.note_category_name_edittext);
        final EditText description = (EditText) promptsView.findViewById(R.id.note_category_description_edittext);
        if(tableCategory != null) {
            name.setText(tableCategory.getName());
            description.setText(tableCategory.getDescription());
        }

        alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Both buttons send REQUEST_HIDE to the color module before doing anything else,
                // so the picker is told to hide whatever the outcome.
                ColorModel hideModel = new ColorModel(null,null);
                hideModel.setRequestCode(ColorModel.REQUEST_HIDE);
                ModMgr.getInstance().startModule(null,ColorModule.class, hideModel);
                // A name that is blank after trimming saves nothing and skips the reload.
                // Otherwise the untrimmed text is stored, so "  Work " keeps its spaces.
                if(!name.getText().toString().trim().isEmpty()) {

                    if(tableCategory != null) {
                        tableCategory.setColor(color);
                        tableCategory.setName(name.getText().toString());
                        tableCategory.setDescription(description.getText().toString());
                        tableCategory.updateAt();
                        tableCategory.save();
                    } else {
                        // This local shadows the null parameter; new rows are marked STATUS_NORMAL
                        // before they are saved.
                        TableCategory tableCategory = new TableCategory();
                        tableCategory.setColor(color);
                        tableCategory.setName(name.getText().toString());
                        tableCategory.setDescription(description.getText().toString());
                        tableCategory.setDeleted(TableCategory.STATUS_NORMAL);
                        tableCategory.updateAt();
                        tableCategory.save();
                    }

                    // Called directly so the list and the note module both see the change.
                    onUpdateCategoryListener();
                }
            }
        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ColorModel hideModel = new ColorModel(null,null);
                hideModel.setRequestCode(ColorModel.REQUEST_HIDE);
                ModMgr.getInstance().startModule(null,ColorModule.class, hideModel);
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Any exception from show is swallowed, and the dialog simply does not appear.
        try {
            alertDialog.show();
        }catch(Exception e){
        }
    }

    private void reloadCategories(){
        // Replaces the adapter's whole data set with a fresh query, then redraws the list.
        List<TableCategory> dataList = Utility.getCategoryList();

        // Load data on list view
        categoryAdapter.setDataList(dataList);
        categoryAdapter.notifyDataSetChanged();
    }

    /* ------------------------------------------------------------------------------ */
    // BaseModel listener
    @Override
    public void onReceiver(String modName, BaseModel model) {
        // Color replies update the saved color and the name text. The catch covers a reply that
        // arrives while categoryEditText is still null.
        if (model instanceof ColorModel) {
            try {
                color = ((ColorModel) model).getColor();
                categoryEditText.setTextColor(color);
            } catch (Exception ex) {
            }
        } else if(model instanceof  BillingModel) {
            // If user did not purchase remove ads, show ads
            if(!((BillingModel)model).isPurchased()) {
                // The same model is sent twice: first with request code 1, then changed to code 2
                // with screen id 2. The second send mutates the model only after the first
                // startModule call has returned.
                AdsModel adsModel = new AdsModel(this, (ViewGroup)this.findViewById(R.id.ac_ads_view));
                adsModel.setRequestCode(1);
                ModMgr.getInstance().startModule(null, AdsModule.class, adsModel);

                // Load banner
                adsModel.setRequestCode(2);
                adsModel.setScreenId(2);
                ModMgr.getInstance().startModule(null, AdsModule.class, adsModel);
            }
        }
    }

    // Callback when categories have changed
    @Override
    public void onUpdateCategoryListener() {
            // Reached from the dialog's OK handler, and also available to the adapter, which was
            // given this activity as its listener.
            reloadCategories();

            // Notify the note module
            NoteModel noteModel = new NoteModel(this, null);
            noteModel.setRequestCode(NoteModel.REQUEST_RELOAD_CATEGORY);
            ModMgr.getInstance().startModule(null, NoteModule.class, noteModel);
    }
}
