/*
 * Runs a screen that creates a new product row or edits an existing one in the local SQLite
 * database, opening and closing with a circular reveal animation. onCreate wires the views, starts
 * a background load of category names for the category field's suggestions, and, when an "ID"
 * extra is present, switches to edit mode and fills the form from the stored row. The photo can
 * come from the camera or the gallery, with a storage permission prompt on newer Android versions.
 * onProductAddClick checks the fields, adds a new category row if the typed name is unknown,
 * writes the JPEG to disk and inserts or updates the product row. It then runs the closing reveal,
 * which finishes the activity.
 */
package com.telrorio.leadtracker.Activites;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorio.leadtracker.Class.AppUtils;
import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.Class.DatabaseUntils;
import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shared state between the callbacks: selectedItemPhoto holds the photo to save, categoryNameArray
 * and categoryNameIsFromSuggection drive the new-category check, and revealX/revealY are the
 * centre of both reveal animations.
 */
public class AddNewProduct extends AppCompatActivity {

    /**
     * Intent extra keys for the reveal centre; the opening animation runs only when the caller
     * passes both.
     */
    public static final String X_POINTS = "X_POINTS";
    public static final String Y_POINTS = "Y_POINTS";


    /**
     * Reassigned by setDefaultData, the suggestions task and onProductAddClick, so it holds
     * whichever database handle was opened last.
     */
    SQLiteDatabase db;
    private View rootLayout;
    private View subLayout;
    private View viewAttachImage;
    private ImageView imgAttached;
    AutoCompleteTextView edtCategory;
    private EditText edtName, edtUnit, edtPrice, edtCode, edtDescription;
    Database mDbHelper;



    /**
     * Centre of the circle in rootLayout coordinates. It is set from the intent on open and reset
     * to the tapped button's centre before the closing animation.
     */
    private int revealX;
    private int revealY;

    /**
     * REQUEST_OPEN_GALLERY and REQUEST_PERMISSIONS share the value 1, but they arrive in different
     * callbacks (onActivityResult and onRequestPermissionsResult), so they do not clash.
     */
    int REQUEST_OPEN_GALLERY = 1;
    int REQUEST_CAMERA = 2;
    int REQUEST_PERMISSIONS = 1;

    /**
     * Both storage permissions are checked and requested together; if either one is denied, the
     * image picker is blocked.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    // SuggestionAutoList
    private String[] categoryNameArray;
    /**
     * True only while the category text came from tapping a suggestion. When it is true,
     * onProductAddClick skips the duplicate check and the category insert.
     */
    private boolean categoryNameIsFromSuggection = false;
    /**
     * Bitmap that will be saved with the product. It is null when no photo is chosen or after
     * "Remove image".
     */
    private Bitmap selectedItemPhoto;
    /**
     * Edit mode is set only when the launching intent carries an "ID" extra. onEditId is then the
     * sr_id used for the load and the update. onEditSelectedImagePath keeps the stored photo path
     * so the old file can be deleted on save.
     */
    boolean isEditmode = false;
    String onEditId;
    String onEditSelectedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_product);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getResources().getString(R.string.font_regular))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        mDbHelper = new Database(this);

        setTitle("New Product");

        final Intent intent = getIntent();
        initV();
        // Runs on a background thread. categoryNameArray and the dropdown are filled only when it
        // completes, so an early save sees no suggestions.
        new setAutoSuggection().execute();

        // setDefaultData runs before the text listeners are attached, so filling the category
        // field here does not touch categoryNameIsFromSuggection.
        onEditId = getIntent().getStringExtra("ID");
        if (onEditId != null) {
            isEditmode = true;
            setTitle("Edit Product");
            setDefaultData();
        }

        // The reveal runs only on the first creation (not after a state restore), on Lollipop or
        // later, and only with both extras present. In every other case the layouts are shown at
        // once.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && intent.hasExtra(X_POINTS) && intent.hasExtra(Y_POINTS)) {
            rootLayout.setVisibility(View.INVISIBLE);

            revealX = intent.getIntExtra(X_POINTS, 0);
            revealY = intent.getIntExtra(Y_POINTS, 0);

            // The view has no size until layout, so the reveal waits for the first global layout.
            // The listener then removes itself so the animation runs once.
            final ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        revealActivity(revealX, revealY);
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            rootLayout.setVisibility(View.VISIBLE);
            subLayout.setVisibility(View.VISIBLE);
        }
        viewAttachImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkPermissionStatus returns true when a permission is missing. In that case
                // the image options are not shown and the system request goes out;
                // onRequestPermissionsResult opens the options once both are granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermissionStatus()) {
                        Toast centerToast = Toast.makeText(AddNewProduct.this, "Give a storage permission to upload image", Toast.LENGTH_SHORT);
                        centerToast.setGravity(Gravity.CENTER, 0, 0);
                        centerToast.show();
                        requestPermissions(permissions, REQUEST_PERMISSIONS);
                    } else {
                        showImageOption(false);
                    }
                } else {
                    showImageOption(false);
                }
            }
        });
        // Tapping the attached preview offers the same choices plus "Remove image".
        imgAttached.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOption(true);
            }
        });

        // Opens the suggestion list as soon as the field gains focus, without waiting for typed
        // text.
        edtCategory.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    edtCategory.showDropDown();
                }
            }
        });
        edtCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryNameIsFromSuggection = true;
            }
        });
        // Any change to the category text clears the suggestion flag, so a picked suggestion that
        // is later edited is checked again as a possibly new name.
        edtCategory.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                categoryNameIsFromSuggection = false;
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Sets the custom action bar TextView rather than the activity's own title.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.txt_actiobar_title)).setText(title);
    }

    /**
     * Must run before any listener setup or setDefaultData, because they all use these fields.
     */
    public void initV() {
        viewAttachImage = findViewById(R.id.view_add_product_attach_image);
        imgAttached = (ImageView) findViewById(R.id.img_add_product_attached);
        rootLayout = findViewById(R.id.root_add_new_product);
        subLayout = findViewById(R.id.sub_add_new_product);
        edtCategory = (AutoCompleteTextView) findViewById(R.id.edt_add_product_category);
        edtName = (EditText) findViewById(R.id.edt_add_product_name);
        edtUnit = (EditText) findViewById(R.id.edt_add_product_unit);
        edtPrice = (EditText) findViewById(R.id.edt_add_product_price);
        edtCode = (EditText) findViewById(R.id.edt_add_product_code);
        edtDescription = (EditText) findViewById(R.id.edt_add_product_description);
    }

    /**
     * Reads one product row by sr_id into the form. If no row matches, the form stays empty and
     * the cursor is still closed.
     */
    public void setDefaultData() {
        db = mDbHelper.getReadableDatabase();
        Cursor mCur = db.rawQuery(DatabaseUntils.selectQuery("table_products", "sr_id", onEditId, "1"), null);
        if (mCur.moveToFirst()) {

            // A null or empty col_p_image means no photo. Otherwise the file is decoded from its
            // stored absolute path, and the path is kept so the old file can be deleted on save.
            if (mCur.getString(mCur.getColumnIndex("col_p_image")) != null && mCur.getString(mCur.getColumnIndex("col_p_image")).length() > 0) {
                selectedItemPhoto = BitmapFactory.decodeFile(mCur.getString(mCur.getColumnIndex("col_p_image")));
                imgAttached.setImageBitmap(selectedItemPhoto);
                imgAttached.setVisibility(View.VISIBLE);
                onEditSelectedImagePath = mCur.getString(mCur.getColumnIndex("col_p_image"));
            }

            edtCategory.setText(mCur.getString(mCur.getColumnIndex("col_p_category")));
            edtName.setText(mCur.getString(mCur.getColumnIndex("col_c_name")));
            edtUnit.setText(mCur.getString(mCur.getColumnIndex("col_c_unit")));
            edtPrice.setText(mCur.getString(mCur.getColumnIndex("col_c_price")));
            edtCode.setText(mCur.getString(mCur.getColumnIndex("col_c_product_code")));
            edtDescription.setText(mCur.getString(mCur.getColumnIndex("col_c_description")));
        }
        mCur.close();
    }


    /**
     * Returns true as soon as any entry in permissions is denied. Example: write granted and read
     * denied gives true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionStatus() {
        for (int i = 0; i < permissions.length; i++) {
            if (checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }

    /**
     * If any result is denied, a dialog offers to ask again. If every result is granted, the image
     * options open. An empty grantResults array also takes the granted path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionDeined = false;

        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                permissionDeined = true;
            }
        }
        if (permissionDeined) {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setMessage("Can't attach image without storage permission.\nTry again to allow the permission")
                    .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(AddNewProduct.this.permissions, REQUEST_PERMISSIONS);
                            }
                        }
                    })
                    .setNeutralButton("Later", null)
                    .show();
        } else {
            showImageOption(false);
        }
    }

    /**
     * The dialog item index picks the action: 0 opens the camera, 1 opens a gallery chooser, and
     * the third index (only present when isNeedRemoveOption is true) clears the photo.
     */
    public void showImageOption(boolean isNeedRemoveOption) {
        final String[] items;
        if (isNeedRemoveOption) {
            items = new String[]{"Capture image", "Choose from gallery", "Remove image"};
        } else {
            items = new String[]{"Capture image", "Choose from gallery"};

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Html.fromHtml("<b>Upload image</b>"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                } else if (item == 1) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select user profile image"), REQUEST_OPEN_GALLERY);
                } else {
                    selectedItemPhoto = null;
                    imgAttached.setImageBitmap(selectedItemPhoto);
                    imgAttached.setVisibility(View.GONE);
                    viewAttachImage.setVisibility(View.VISIBLE);
                }
            }
        });
        builder.show();
    }

    /**
     * Results other than RESULT_OK, such as a cancelled pick, leave the current photo unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail
                // Bitmap in the "data" extra, and that thumbnail is what gets saved.
                selectedItemPhoto = (Bitmap) data.getExtras().get("data");
                imgAttached.setImageBitmap(selectedItemPhoto);
                imgAttached.setVisibility(View.VISIBLE);
                viewAttachImage.setVisibility(View.GONE);
            } else if (requestCode == REQUEST_OPEN_GALLERY) {
                // If decoding the picked content throws FileNotFoundException, the previous photo
                // and preview stay as they were.
                Uri imageURL = data.getData();
                try {
                    selectedItemPhoto = Helper.decodeUri(imageURL, this);
                    imgAttached.setImageBitmap(selectedItemPhoto);
                    imgAttached.setVisibility(View.VISIBLE);
                    viewAttachImage.setVisibility(View.GONE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wrapping the base context lets Calligraphy apply the configured default font to inflated
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Expands a circle from (x, y) to cover the whole layout. subLayout is made visible right
     * after the animation starts.
     */
    protected void revealActivity(int x, int y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The radius is 1.1 times the longer side. Example: a 1080x1920 layout gives 1920 *
            // 1.1 = 2112.
            float finalRadius = (float) (Math.max(rootLayout.getWidth(), rootLayout.getHeight()) * 1.1);

            // create the animator for this view (the start radius is zero)
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                    rootLayout, x, y, 0, finalRadius);

            circularReveal.setDuration(400);
            circularReveal.setInterpolator(new AccelerateInterpolator());

            // make the view visible and start the animation
            rootLayout.setVisibility(View.VISIBLE);
            circularReveal.start();
            subLayout.setVisibility(View.VISIBLE);
        } else {
            // The only caller runs on Lollipop or later, so this branch is never reached from
            // onCreate.
            finish();
        }
    }


    /**
     * Reverse of revealActivity: the circle shrinks from full size to zero at (revealX, revealY),
     * and finish() runs when the animation ends. Before Lollipop it finishes at once.
     */
    protected void unRevealActivity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            // The content is hidden before the shrink, so only the root background is animated.
            subLayout.setVisibility(View.INVISIBLE);

            float finalRadius = (float) (Math.max(rootLayout.getWidth(), rootLayout.getHeight()) * 1.1);


            // create the animation (the final radius is zero)
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                    rootLayout, revealX, revealY, finalRadius, 0);

            circularReveal.setDuration(400);

            // make the view invisible when the animation is done
            circularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rootLayout.setVisibility(View.INVISIBLE);
                    finish();
                }
            });
            // start the animation
            circularReveal.start();

        }
    }

    /**
     * The checks run in order, and the first failure sets an error on its field, focuses it and
     * returns without writing anything. Example: an empty name with an 11-character unit reports
     * only the name.
     */
    public void onProductAddClick(View view) {

        if (Helper.isEdtEmpty(edtCategory)) {
            edtCategory.setError("Category required");
            edtCategory.requestFocus();
            return;
        }
        // The limits count raw characters, including spaces: category and name allow up to 25,
        // unit up to 10, and price up to 7 characters.
        if (edtCategory.getEditableText().length() > 25) {
            edtCategory.setError("Category Is less than 25 char");
            edtCategory.requestFocus();
            return;
        }

        if (Helper.isEdtEmpty(edtName)) {
            edtName.setError("Product name required");
            edtName.requestFocus();
            return;
        }
        if (edtName.getEditableText().length() > 25) {
            edtName.setError("Name Is less than 25 char");
            edtName.requestFocus();
            return;
        }
        if (edtUnit.getEditableText().length() > 10) {
            edtUnit.setError("Unit Name Is less than 10 char");
            edtUnit.requestFocus();
            return;
        }
        if (Helper.isEdtEmpty(edtUnit)) {
            edtUnit.setError("Unit required");
            edtUnit.requestFocus();
            return;
        }
        if (Helper.isEdtEmpty(edtPrice)) {
            edtPrice.setError("Unit price required");
            edtPrice.requestFocus();
            return;
        }
        if (edtPrice.getEditableText().length() > 7) {
            edtPrice.setError("Price Is less than 7 digit");
            edtPrice.requestFocus();
            return;
        }
        db = mDbHelper.getWritableDatabase();

        // Names are compared trimmed and lowercased against the lowercased suggestions. Example: "
        // Fruits " becomes "fruits", which matches "Fruits", so no category row is added.
        if (!categoryNameIsFromSuggection) {
            boolean isCategoryIsNew = true;
            // If the suggestions task has not finished, or the category table was empty,
            // categoryNameArray is null and every name counts as new.
            if (categoryNameArray != null) {
                for (int i = 0; i < categoryNameArray.length; i++) {
                    if (edtCategory.getText().toString().trim().toLowerCase().equals(categoryNameArray[i].toLowerCase())) {
                        isCategoryIsNew = false;
                    }
                }
            }
            if (isCategoryIsNew) {
                ContentValues mContentValues = new ContentValues();
                mContentValues.put("col_c_name", edtCategory.getText().toString().trim());
                mContentValues.put("created_on", Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
                db.insert("table_category", null, mContentValues);
            }
        }
        // The same field values serve both the insert and the update. Only created_on and the
        // image handling differ between the two paths.
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("col_p_category", Helper.getEdtValue(edtCategory));
        mContentValues.put("col_c_name", Helper.getEdtValue(edtName));
        mContentValues.put("col_c_unit", Helper.getEdtValue(edtUnit));
        mContentValues.put("col_c_price", Helper.getEdtValue(edtPrice));
        mContentValues.put("col_c_product_code", Helper.getEdtValue(edtCode));
        mContentValues.put("col_c_description", Helper.getEdtValue(edtDescription));
        // In edit mode the previous photo file is deleted first. If a bitmap is still held
        // (including the one loaded from that file), it is written to a new file; otherwise the
        // column is set to an empty string.
        if (isEditmode) {

            if (onEditSelectedImagePath != null) {
                File file = new File(onEditSelectedImagePath);
                if (file.exists())
                    file.delete();
            }
            if (selectedItemPhoto != null) {
                mContentValues.put("col_p_image", storeImage(selectedItemPhoto));

            } else {
                mContentValues.put("col_p_image", "");
            }
            // Only the row whose sr_id matches the id passed in the "ID" extra is updated.
            String where = "sr_id = ?";
            String[] selectionArgs = {onEditId};
            db.update("table_products", mContentValues, where, selectionArgs);
            Toast.makeText(this, "Details update", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
        } else {
            // A new product with no photo leaves col_p_image out of the insert entirely.
            if (selectedItemPhoto != null) {
                mContentValues.put("col_p_image", storeImage(selectedItemPhoto));
            }
            mContentValues.put("created_on", Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
            db.insert("table_products", null, mContentValues);
            Toast.makeText(this, Html.fromHtml("<b>" + Helper.getEdtValue(edtName) + "</b> added"), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
        }

        // The closing circle centres on the tapped view, measured in its parent. Example: x=900
        // and width=120 give revealX=960. Integer division drops half pixels.
        revealX = (int) (view.getX() + view.getWidth() / 2);
        revealY = (int) (view.getY() + view.getHeight() / 2);
        unRevealActivity();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and returns the file's absolute path. It returns
     * null if no path could be made or the write fails, and that null is what gets stored in the
     * column.
     */
    private String storeImage(Bitmap imageData) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            Log.d("Error", "Error creating media file check storage permissions");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            imageData.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return pictureFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            Log.d("File not found: ", e.getMessage());
        } catch (IOException e) {
            Log.d("Error accessing file: ", e.getMessage());
        }
        return null;
    }

    /**
     * Shows a toast and returns null when no photo directory is available.
     */
    private File getOutputMediaFile() {
        String mImageName = getNewFilePath(".jpg");
        if (mImageName == null) {
            Toast.makeText(this, "Fail to open ic_new_report_camera", Toast.LENGTH_SHORT).show();
            return null;
        } else {
            return new File(mImageName);
        }
    }

    /**
     * Builds the path from the directory given by AppUtils, a "Product_" prefix and the current
     * time to the second, so saves made in different seconds get different names.
     */
    public String getNewFilePath(String extension) {
        final String dir = AppUtils.getItemPhotoDir();
        if (dir == null) {
            return null;
        }
        return dir + File.separator + "Product_" + Helper.getCurrentDateTime("ddMMyyyy-kkmmss") + extension;
    }

    @Override
    public void onBackPressed() {
        unRevealActivity();
    }

    /**
     * Handles the close button by running the same closing animation as Back, centred on the
     * tapped button.
     */
    public void onCloseClick(View view) {
        revealX = (int) (view.getX() + view.getWidth() / 2);
        revealY = (int) (view.getY() + view.getHeight() / 2);
        unRevealActivity();
    }

    /**
     * Loads every category name, sorted ascending, on a background thread, and hands the result to
     * the UI thread for the adapter and the duplicate check.
     */
    class setAutoSuggection extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            db = mDbHelper.getReadableDatabase();
            Cursor res = db.query("table_category", null, null, null, null, null, "col_c_name ASC");
            // An empty table returns null, which leaves the adapter unset and categoryNameArray null.
            if (res.getCount() == 0) {
                res.close();
                return null;
            }
            // The array is sized from the cursor count, and each row's name fills the next slot in
            // order.
            String[] data = new String[res.getCount()];
            int i = 0;
            while (res.moveToNext()) {
                data[i] = res.getString(res.getColumnIndex("col_c_name"));
                i++;
            }
            res.close();
            return data;
        }

        @Override
        protected void onPostExecute(String[] categoryNames) {
            super.onPostExecute(categoryNames);
            // For a null result (an empty table), both categoryNameArray and the adapter are left
            // unset.
            if (categoryNames != null) {
                categoryNameArray = categoryNames;
                ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(AddNewProduct.this, android.R.layout.simple_list_item_1, categoryNames);
                edtCategory.setAdapter(mAdapter);
            }
        }
    }
}
