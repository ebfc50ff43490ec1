/*
 * Shows a modal list of the stored categories, with the row whose id equals catId marked as the
 * current one. Picking a row wraps that category in a CategoryModel, hands it to the listener
 * tagged with NoteModule's class name and closes the dialog. Cancel closes the dialog without
 * calling the listener.
 */
package com.renvatec.apps.module.note.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.adapter.CategoryAdapter;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.define.Utility;
import com.renvatec.apps.module.note.model.CategoryModel;
import com.renvatec.apps.note.R;

import java.util.List;

public class CategoryDialog {
    public static void show(final Activity context , final OnReceiverListener listener , int catId) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView  = li.inflate(R.layout.list_view_dialog, null);
        int theme = ThemeUtil.getCurrentTheme(context);
        if(theme == ThemeUtil.THEME_DARK){
        	((TextView) promptsView.findViewById(R.id.dialog_title)).setTextColor(Color.WHITE);
        }

        final ListView mCategoryListView = (ListView) promptsView.findViewById(R.id.lvd_listview);
        final CategoryAdapter categoryAdapter = new CategoryAdapter(context);
        categoryAdapter.setChangeTheme(false);
        mCategoryListView.setAdapter(categoryAdapter);

        List<TableCategory> dataList = Utility.getCategoryList();
        // Stays -1 when no category has catId, and that -1 is what setCurrPosition receives.
        int index = -1;

        for(int i=0;i<dataList.size();i++){
             if(dataList.get(i).getCategory_id() == catId){
                 index = i;
                 // The loop stops at the first match, so if two categories share an id the earlier
                 // row is the one marked.
                 break;
             }
        }

        categoryAdapter.setDataList(dataList);
        categoryAdapter.setCurrPosition(index);
        categoryAdapter.notifyDataSetChanged();

        AlertDialog.Builder alertDialogBuilder =  ThemeUtil.getAlertDialog(context);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // The dialog is created before the item listener is attached so the listener can capture
        // it and dismiss it after a pick.
        final AlertDialog  alertDialog = alertDialogBuilder.create();

        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TableCategory tableCategory = categoryAdapter.getTableCategory(position);

                CategoryModel categoryModel = new CategoryModel();
                categoryModel.setCategoryId(tableCategory.getCategory_id());
                categoryModel.setCategoryName(tableCategory.getName());
                categoryModel.setCategoryDescription(tableCategory.getDescription());

                // The listener receives the model before the dialog closes. Only a row click
                // reaches this call, never Cancel.
                listener.onReceiver(NoteModule.class.getName(), categoryModel);
                alertDialog.dismiss();
            }
        });

        // Any exception thrown by show is swallowed, and the dialog simply does not appear.
        try {
            alertDialog.show();
        } catch (Exception e) {}
    }
}
