/*
 * Collects a sales lead's customer details, products, priority, source and an optional photo, and
 * saves them to the local SQLite database. It saves either a new lead or, when an "ID" extra is
 * passed, over an existing one. onCreate binds the views and starts two chained background tasks
 * that fill the customer and source dropdowns; in edit mode it also loads the lead and its product
 * rows. The camera, gallery, contact and product screens report back through onActivityResult,
 * which updates the shared photo bitmap and product list. onLeadAddClick validates the fields in a
 * fixed order, then writes customer, source, lead and lead-product rows through the one shared db
 * handle, and closes with a circular un-reveal animation.
 */
package com.telrorio.leadtracker.Activites;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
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
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorio.leadtracker.Adapter_Items.AddLeadProducts_Adapter;
import com.telrorio.leadtracker.Adapter_Items.Customer_Items;
import com.telrorio.leadtracker.Adapter_Items.Product_Items;
import com.telrorio.leadtracker.Class.AppUtils;
import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.Class.DatabaseUntils;
import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddNewLead extends AppCompatActivity {

    /**
     * Intent extra keys for the screen point where the opening circle starts; both must be present
     * for the reveal to run, otherwise the screen simply appears.
     */
    public static final String X_POINTS = "X_POINTS";
    public static final String Y_POINTS = "Y_POINTS";
    private View rootLayout;
    /**
     * Centre of the reveal and un-reveal circle: read from the intent in onCreate, then
     * overwritten by onCloseClick and by a successful save with the centre of the tapped view.
     * Without the extras and before any tap it stays (0, 0).
     */
    private int revealX;
    private int revealY;
    private View subLayout;
    private View contactPicker;

    private AutoCompleteTextView autoCompleteCustomer, autoCompleteSource;
    private EditText edtCompanyName, edtMobile, edtEmail, edtAddress, edtCity;
    private TextView txtProduct, txtPriority,txtLocation;

    private ImageView imgAttached ;
    private View viewAttachImage;

    /**
     * db is shared by every method and both background tasks, and each of them reassigns it. The
     * save path takes a writable handle before the insert helpers run, because they write through
     * db without opening it themselves.
     */
    Database mDbHelper;
    SQLiteDatabase db;

    /**
     * Request codes for startActivityForResult; onActivityResult tells its results apart only by
     * these values. REQUEST_PERMISSIONS belongs to requestPermissions, whose answers arrive in a
     * different callback.
     */
    int REQUEST_OPEN_GALLERY = 1;
    int REQUEST_CAMERA = 2;
    int REQUEST_PRODUCT = 3;
    private RecyclerView recyclerViewProducts;
    private AddLeadProducts_Adapter mAdapterProducts;

    int PICK_CONTACT = 4;

    int REQUEST_PERMISSIONS = 1;
    /**
     * Storage permissions that are checked, and requested, before the photo options open on API 23
     * and up.
     */
    String [] permissions = new String [] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    /**
     * onEditId is the lead's sr_id from the "ID" extra and is non-null only in edit mode;
     * onEditSelectedImagePath holds that lead's stored photo path when it had one.
     */
    String onEditId,onEditSelectedImagePath;
    /**
     * The currently attached photo, null for none. A save writes it to a new file whenever it is
     * non-null, including in edit mode, where it was decoded from the old file.
     */
    private Bitmap selectedItemPhoto;

    /**
     * Names shown in the two dropdowns, in ascending name order; customerNameArray has the same
     * index for each row as arrayListCustomers. Each stays null when its table is empty.
     */
    private String[] customerNameArray  , sourceNameArray;

    /**
     * True only while the field's text came from a dropdown pick; any later text change resets it
     * to false. The save path uses these flags to choose between inserting and updating customer
     * and source rows.
     */
    private boolean customerIsFromSuggection = false, sourceNameFromSuggection = false;

    boolean isEditmode  = false;

    /**
     * Menu item id of the chosen priority, 0 for none; it is used to pre-check that item when the
     * priority popup opens again.
     */
    int lastSelectedMenuId = 0;
    /**
     * Handed to the products adapter; every change to this list is followed by
     * notifyDataSetChanged so the list on screen stays in step.
     */
    ArrayList<Product_Items> arrayListProducts = new ArrayList<>();
    /**
     * Customer rows loaded by the background task, filled in the same order as customerNameArray.
     */
    ArrayList<Customer_Items> arrayListCustomers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_lead);
        // Sets the default font path used by the Calligraphy wrapper installed in
        // attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getResources().getString(R.string.font_regular))
                .setFontAttrId(R.attr.fontPath)
                .build());
        mDbHelper = new Database(AddNewLead.this);
         setTitle("New Lead");
        final Intent intent = getIntent();
        // initV has to run before any view field is used, since the adapter and every listener
        // below depend on the bound views.
        initV();

        // Starts the customer loader; when it finishes it starts the source loader, so the two
        // dropdowns fill one after the other.
        new setCustomerAutoSuggection().execute();
        recyclerViewProducts.setLayoutManager(new LinearLayoutManager(this));
        mAdapterProducts = new AddLeadProducts_Adapter(this, arrayListProducts);
        recyclerViewProducts.setAdapter(mAdapterProducts);
        // A non-null "ID" extra switches on edit mode. setDefaultData runs after the adapter is
        // attached because it calls notifyDataSetChanged on it.
        onEditId = getIntent().getStringExtra("ID");
        if(onEditId != null){
            isEditmode = true;
            setTitle("Edit Lead");
            setDefaultData();
        }
        // The reveal runs only on first creation, on Lollipop and up, and when both coordinates
        // were passed; in any other case both layouts are shown at once.
        if (savedInstanceState == null &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                intent.hasExtra(X_POINTS) && intent.hasExtra(Y_POINTS)) {
            rootLayout.setVisibility(View.INVISIBLE);
            revealX = intent.getIntExtra(X_POINTS, 0);
            revealY = intent.getIntExtra(Y_POINTS, 0);

            // The root stays invisible until the first layout pass, because the reveal radius
            // needs the measured width and height. The listener removes itself after one call so
            // later layout passes don't restart the animation.
            ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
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

        // Both focus and a tap open the dropdown, so the full customer list shows without typing.
        autoCompleteCustomer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    autoCompleteCustomer.showDropDown();
                }
            }
        });
        autoCompleteCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoCompleteCustomer.showDropDown();
            }
        });
        // A picked customer fills the contact fields from the stored row. If no product is chosen
        // yet, product selection opens straight away.
        autoCompleteCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                customerIsFromSuggection = true;
                // The position is in the filtered dropdown, so the picked name is looked up in the
                // name array, which is filled in the same order as arrayListCustomers.
                Customer_Items customer = arrayListCustomers.get(Arrays.asList(customerNameArray).indexOf(parent.getItemAtPosition(position)));
                edtCompanyName.setText(customer.getCompanyName());
                edtMobile.setText(customer.getMobile());
                edtEmail.setText(customer.getEmail());
                edtAddress.setText(customer.getAddress());
                edtCity.setText(customer.getCity());
                autoCompleteCustomer.clearFocus();
                if(arrayListProducts.size() == 0 ){
                    Toast toast = Toast.makeText(AddNewLead.this, "Select Product" , Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    selectProduct();
                }
            }
        });
        // Opens the system phone-number picker; the chosen entry reaches contactPicked through
        // onActivityResult.
        contactPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(i, PICK_CONTACT);
            }
        });
        // Any edit after a pick clears the flag, so a changed name is saved as a typed customer
        // rather than a chosen one.
        autoCompleteCustomer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                customerIsFromSuggection = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        autoCompleteSource.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    autoCompleteSource.showDropDown();
                }
            }
        });
        autoCompleteSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoCompleteSource.showDropDown();
            }
        });
        // A source pick only sets the flag; sources carry no other fields to copy into the form.
        autoCompleteSource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sourceNameFromSuggection = true;
            }
        });
        autoCompleteSource.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sourceNameFromSuggection = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // On API 23 and up, checkPermissionStatus returns true while any storage permission is
        // denied, so that branch asks for permissions and the options dialog then opens from
        // onRequestPermissionsResult. Below API 23 the options open at once, without the Remove
        // choice.
        viewAttachImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    if (checkPermissionStatus()) {
                        Toast toast = Toast.makeText(AddNewLead.this, "Give a storage permission to upload image" , Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        requestPermissions(permissions,REQUEST_PERMISSIONS);
                    } else {
                        showImageOption(false);
                    }
                }
                else {
                    showImageOption(false);
                }

            }
        });
        // Tapping the attached photo opens the same choices plus Remove image.
        imgAttached.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOption(true);
             }
        });


        txtProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectProduct();
            }
        });
        txtPriority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPriority();
             }
        });
        // Next on the city keyboard opens product selection instead of moving focus; returning
        // true marks the action as handled.
        edtCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    Toast toast = Toast.makeText(AddNewLead.this, "Select Product" , Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    selectProduct();
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * An overload taking String, so the literal calls in onCreate land here and write into the
     * custom action bar text view rather than the activity title.
     */
    public void setTitle(String title){
        ((TextView)findViewById(R.id.txt_actiobar_title)).setText(title);
    }
    /**
     * Binds every view field; later code uses these without null checks, so the layout must
     * contain each id.
     */
    public void initV(){
        rootLayout = findViewById(R.id.root_add_new_lead);
        subLayout = findViewById(R.id.sub_add_new_lead);

        contactPicker = findViewById(R.id.img_add_lead_contactpicker);
        autoCompleteCustomer = (AutoCompleteTextView) findViewById(R.id.edt_add_lead_customer);
        autoCompleteSource = (AutoCompleteTextView) findViewById(R.id.edt_add_lead_source);
        edtCompanyName = (EditText) findViewById(R.id.edt_add_lead_company_name);
        edtMobile = (EditText) findViewById(R.id.edt_add_lead_mobile);
        edtEmail = (EditText) findViewById(R.id.edt_add_lead_email);
        edtAddress = (EditText) findViewById(R.id.edt_add_lead_address);
        edtCity = (EditText) findViewById(R.id.edt_add_lead_city);
        txtProduct = (TextView) findViewById(R.id.txt_add_lead_product);
        txtPriority = (TextView) findViewById(R.id.txt_add_lead_priority);
        txtLocation = (TextView) findViewById(R.id.txt_add_lead_location);

        viewAttachImage = findViewById(R.id.view_add_lead_attach_image);

        imgAttached = (ImageView) findViewById(R.id.img_add_lead_attached);

        recyclerViewProducts = (RecyclerView) findViewById(R.id.recyclerview_add_lead_products);
    }

    /**
     * Loads the lead whose sr_id is onEditId into the form and its product rows into
     * arrayListProducts. The priority text is mapped back to a menu id so the popup shows the
     * current choice; any text other than Low, Medium or High leaves lastSelectedMenuId at 0. If
     * no row matches, the form stays empty while edit mode stays on.
     */
    public void setDefaultData(){
        db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(DatabaseUntils.selectQuery("table_lead", "sr_id", onEditId, "1"), null);
        if(cursor.moveToFirst()){
            // A non-empty stored path is decoded into selectedItemPhoto and also kept in
            // onEditSelectedImagePath, so a later save deletes the old file and writes the bitmap
            // to a new one.
            if(cursor.getString(cursor.getColumnIndex("col_l_photo")) != null && cursor.getString(cursor.getColumnIndex("col_l_photo")).length() > 0  ){
                selectedItemPhoto = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex("col_l_photo")));
                imgAttached.setImageBitmap(selectedItemPhoto);
                imgAttached.setVisibility(View.VISIBLE);
                onEditSelectedImagePath=cursor.getString(cursor.getColumnIndex("col_l_photo"));
            }
            autoCompleteCustomer.setText(cursor.getString(cursor.getColumnIndex("col_l_cname")));
            edtCompanyName.setText(cursor.getString(cursor.getColumnIndex("col_l_companyname")));
            edtMobile.setText(cursor.getString(cursor.getColumnIndex("col_l_cmobile")));
            edtEmail.setText(cursor.getString(cursor.getColumnIndex("col_l_cemail")));
            edtAddress.setText(cursor.getString(cursor.getColumnIndex("col_l_caddress")));
            edtCity.setText(cursor.getString(cursor.getColumnIndex("col_l_ccity")));

            txtPriority.setText(cursor.getString(cursor.getColumnIndex("col_l_priority")));
            if(txtPriority.getText().toString().equals("Low")){
                lastSelectedMenuId =  R.id.action_low;
            }
            else if(txtPriority.getText().toString().equals("Medium")){
                lastSelectedMenuId =  R.id.action_medium;
            }
            else if(txtPriority.getText().toString().equals("High")){
                lastSelectedMenuId =  R.id.action_high;
            }

            autoCompleteSource.setText(cursor.getString(cursor.getColumnIndex("col_l_source")));
            txtLocation.setText(cursor.getString(cursor.getColumnIndex("col_l_location")));
            // Reads the lead's product rows in cursor order; col_lp_converted holds 0 or 1 and
            // becomes the checked flag.
            Cursor cursorProducts = db.rawQuery(DatabaseUntils.selectQuery("table_lead_product", "col_lp_lead_id", onEditId,  null), null);
            while (cursorProducts.moveToNext()) {
                Product_Items product =  new  Product_Items();
               // A lead-product row keeps no catalogue id, so a loaded product has none and a
               // re-pick in onActivityResult gets a row of its own.
                product.setName(cursorProducts.getString(cursorProducts.getColumnIndex("col_lp_name")));
                product.setCategory(cursorProducts.getString(cursorProducts.getColumnIndex("col_lp_category")));
                product.setPrice(cursorProducts.getDouble(cursorProducts.getColumnIndex("col_lp_price")));
                product.setUnit(cursorProducts.getString(cursorProducts.getColumnIndex("col_lp_unit")));
                product.setDescription(cursorProducts.getString(cursorProducts.getColumnIndex("col_lp_description")));
                product.setCode(cursorProducts.getString(cursorProducts.getColumnIndex("col_lp_product_code")));
                product.setImagePath(cursorProducts.getString(cursorProducts.getColumnIndex("col_lp_image")));
                product.setQty(cursorProducts.getInt(cursorProducts.getColumnIndex("col_lp_qty")));
                product.setChecked(cursorProducts.getInt(cursorProducts.getColumnIndex("col_lp_converted")) != 0);

                arrayListProducts.add(product);
            }
            cursorProducts.close();
            mAdapterProducts.notifyDataSetChanged();
        }
        cursor.close();

    }
    /**
     * The chosen product comes back to onActivityResult under REQUEST_PRODUCT and is merged into
     * the list there.
     */
    public void selectProduct(){
        Intent intent =  new Intent(AddNewLead.this,  SelectProduct.class);
        startActivityForResult(intent,  REQUEST_PRODUCT);
        overridePendingTransition( R.anim.enter_right_left, R.anim.exit_right_left );
    }

    /**
     * Returns true as soon as any listed permission is denied, and false only when all are
     * granted; callers read true as "must ask first".
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionStatus() {
        for(int i=0; i < permissions.length;i++){
            if(checkSelfPermission(permissions[i])== PackageManager.PERMISSION_DENIED){
                return true;
            }
        }
        return false;
    }
    /**
     * A single denial is enough to show a dialog whose Try again button requests both permissions
     * again. The image dialog opens only when no result is denied, which includes an empty
     * grantResults array.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isdenied =  false;
        for(int i=0; i < grantResults.length ; i++){
            if(grantResults[i] == PackageManager.PERMISSION_DENIED)
                isdenied = true;
        }
        if(isdenied) {
            // show alert dialog
            AlertDialog.Builder ad = new AlertDialog.Builder(AddNewLead.this);
            ad.setMessage("Can't attach image without storage permission.\nTry again to allow the permission");
            ad.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        // AddNewLead.this.permissions names the field here, because the method
                        // parameter of the same name hides it.
                        requestPermissions(AddNewLead.this.permissions,REQUEST_PERMISSIONS);
                    }
                }
            });
            ad.setNeutralButton("Later" ,  null);
            ad.show();
        } else {
            showImageOption(false);
        }
    }

    /**
     * Item indexes are fixed: 0 is the camera, 1 the gallery, and any other index means Remove
     * image, which exists only when removeIsVisible is true.
     */
    public void showImageOption(boolean removeIsVisible) {
        final String [] items = new String[]{"Capture image", "Choose from gallery"};
        final String [] itemsAfterRemove = new String[]{"Capture image", "Choose from gallery", "Remove image"};
       android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialog.setTitle(Html.fromHtml("<b>Upload image</b>"));
        alertDialog.setItems(removeIsVisible? itemsAfterRemove:items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0){
                    // No output file is passed, so the camera returns a small bitmap in the "data"
                    // extra, which onActivityResult reads.
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(i, REQUEST_CAMERA);
                }
                else if (which == 1){
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction("android.intent.action.GET_CONTENT");
                    startActivityForResult(Intent.createChooser(i,"Select user profile image"), REQUEST_OPEN_GALLERY);
                }
                else {
                    // Removal clears the bitmap and brings back the attach button.
                    // onEditSelectedImagePath is kept, so an edit save still deletes the old file
                    // and then stores an empty path.
                    selectedItemPhoto = null;
                    imgAttached.setImageBitmap(selectedItemPhoto);
                    imgAttached.setVisibility(View.GONE);
                    viewAttachImage.setVisibility(View.VISIBLE);
                }
            }
        });
        alertDialog.show();
    }
    /**
     * Results other than RESULT_OK are ignored, so a cancelled picker leaves the form as it was.
     * Each branch either replaces selectedItemPhoto or changes the product list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The image branches swap the attach button for the photo view, so the only way to
            // change the photo afterwards is by tapping the photo itself.
            if(requestCode == REQUEST_CAMERA) {
                selectedItemPhoto = (Bitmap) data.getExtras().get("data");
                imgAttached.setImageBitmap(selectedItemPhoto);
                imgAttached.setVisibility(View.VISIBLE);
                viewAttachImage.setVisibility(View.GONE);
            }
            else if(requestCode== PICK_CONTACT) {
                contactPicked(data);
            }
            else if(requestCode == REQUEST_OPEN_GALLERY){
                Uri imageUri = data.getData() ;
                try {
                    // Helper.decodeUri turns the picked content into a bitmap; if the content
                    // can't be opened, the exception is printed and the previous photo stays.
                    selectedItemPhoto = Helper.decodeUri(imageUri, this);
                    imgAttached.setImageBitmap(selectedItemPhoto);
                    imgAttached.setVisibility(View.VISIBLE);
                    viewAttachImage.setVisibility(View.GONE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            else if(requestCode == REQUEST_PRODUCT) {
                // The same product picked again adds 1 to its quantity instead of adding a second
                // row. Matching is by catalogue id, and if ids repeat, the last matching row is used.
                boolean isExist =  false;
                int listPosition = 0;
                // For example, with products whose ids are "7" and "9", picking "9" again raises
                // that row's quantity from 1 to 2, while picking "4" appends a new row with
                // quantity 1.
                for(int i=0; i<arrayListProducts.size();i++){
                    if(data.getStringExtra("id").equals(arrayListProducts.get(i).getId())){
                        listPosition = i;
                        isExist = true;
                    }
                }
                if(isExist){
                    Product_Items product =  arrayListProducts.get(listPosition);
                    product.setQty(product.getQty() + 1);
                }
                else {
                    Product_Items product =  new  Product_Items();
                    product.setId(data.getStringExtra("id"));
                    product.setCategory(data.getStringExtra("category"));
                    product.setName(data.getStringExtra("name"));
                    // A missing price extra defaults to 0, which adds nothing to the opportunity
                    // amount.
                    product.setPrice(data.getDoubleExtra("price" ,0));
                    product.setUnit(data.getStringExtra("unit"));
                    product.setCode(data.getStringExtra("product_code"));
                    product.setDescription(data.getStringExtra("description"));
                    product.setImagePath(data.getStringExtra("image"));
                    product.setQty(1);
                    arrayListProducts.add(product);
                }
                mAdapterProducts.notifyDataSetChanged();
            }
        }
    }
    /**
     * Wraps the base context so Calligraphy applies the configured font to the text views it
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext( CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Grows a circle from (x, y) to 1.1 times the root's larger side over 400 ms; for example, a
     * 1080 by 1920 root gives a final radius of 2112. Below Lollipop the activity finishes
     * instead.
     */
    protected void revealActivity(int x, int y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            float finalRadius = (float) (Math.max(rootLayout.getWidth(), rootLayout.getHeight()) * 1.1);

            // create the animator for this view (the start radius is zero)
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(rootLayout, x, y, 0, finalRadius);
            circularReveal.setDuration(400);
            circularReveal.setInterpolator(new AccelerateInterpolator());

            // make the view visible and start the animation
            rootLayout.setVisibility(View.VISIBLE);
            circularReveal.start();

            subLayout.setVisibility(View.VISIBLE);
        }
        else{
            finish();
        }
    }
    /**
     * Runs the reveal in reverse from revealX and revealY, hiding the form content first, and
     * finishes only in onAnimationEnd so the closing animation is seen. Below Lollipop it finishes
     * at once.
     */
    protected void unRevealActivity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            subLayout.setVisibility(View.INVISIBLE);
            float finalRadius =(float) (Math.max(rootLayout.getWidth(), rootLayout.getHeight()) * 1.1);
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(rootLayout, revealX, revealY, finalRadius, 0);

            circularReveal.setDuration(400);
            circularReveal.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    rootLayout.setVisibility(View.INVISIBLE);
                    finish();
                }
            });

            circularReveal.start();
        }

    }

    /**
     * Back closes through the animation rather than the default finish and leaves the result
     * unset.
     */
    @Override
    public void onBackPressed() {
        unRevealActivity();
    }

    /**
     * Called from the layout. getX and getY are relative to the view's parent; for example, a view
     * at x 40 with width 48 gives revealX 40 + 24 = 64.
     */
    public void onCloseClick(View view) {
        revealX = (int) (view.getX() + (view.getWidth() / 2));
        revealY = (int) (view.getY() + (view.getHeight() / 2));
        unRevealActivity();
    }
    /**
     * Checks run in a fixed order and stop at the first failure, which marks and focuses that
     * field; a missing product or priority opens its picker instead. Only when every check passes
     * does it write the customer, the source, then the lead and its products, set RESULT_OK and
     * close.
     */
    public void onLeadAddClick(View view) {
        if(autoCompleteCustomer.getText().toString().trim().isEmpty()){
            autoCompleteCustomer.setError("Enter customer name");
            autoCompleteCustomer.requestFocus();
        }
        else if(autoCompleteCustomer.getText().toString().trim().length() > 25){
            autoCompleteCustomer.setError("customer name is  not more than 25 char");
            autoCompleteCustomer.requestFocus();
        }
        else if(Helper.getEdtValue(edtMobile).isEmpty()){
            edtMobile.setError("Customer's mobile no");
            edtMobile.requestFocus();
        }
        else if (Helper.getEdtValue(edtMobile).length() < 5 || Helper.getEdtValue(edtMobile).length() > 15 ) {
            edtMobile.setError("Please Enter valid Mobile number");
            edtMobile.requestFocus();
        }
        else if ((!Helper.getEdtValue(edtEmail).isEmpty() ) &&  (!Helper.getEdtValue(edtEmail).matches(emailPattern))) {
            edtEmail.setError("Please Enter valid Email Address");
            edtEmail.requestFocus();
        }
        else if(Helper.getEdtValue(edtCity).isEmpty()){
            edtCity.setError("Customer's city");
            edtCity.requestFocus();
        }
        else if(Helper.getEdtValue(edtCity).length() > 20){
            edtCity.setError("city name is less than 20 char");
            edtCity.requestFocus();
        }
        else if(arrayListProducts.size() == 0 ){
            Helper.hideSoftInput(AddNewLead.this, edtCity);
            selectProduct();
            Toast toast = Toast.makeText(AddNewLead.this, "Select Product" , Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else if(txtPriority.getText().toString().trim().isEmpty()){
            Helper.hideSoftInput(AddNewLead.this, edtCity);
            selectPriority();
            Toast toast = Toast.makeText(AddNewLead.this, "Select Lead Priority" , Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else if(autoCompleteSource.getText().toString().trim().isEmpty()){
            autoCompleteSource.setError("Enter lead source");
            autoCompleteSource.requestFocus();
        }

        else if(autoCompleteSource.getText().toString().trim().length() > 15){
            autoCompleteSource.setError("Source is less than 15 char");
            autoCompleteSource.requestFocus();
        }
        else {
            // The writable handle is taken first because insertCustomerDetails, insertSource and
            // insertLeadProducts all write through db.
            db = mDbHelper.getWritableDatabase();
            insertCustomerDetails();
            insertSource();

            // For example, 2 units at 150.0 plus 1 unit at 75.5 gives 375.5.
            double totalAmount = 0.0;
            for (Product_Items product : arrayListProducts) {
                totalAmount += (product.getPrice() * product.getQty());
            }

            ContentValues cv = new ContentValues();
            cv.put("col_l_cname", autoCompleteCustomer.getText().toString().trim());
            cv.put("col_l_companyname", Helper.getEdtValue(edtCompanyName));
            cv.put("col_l_cmobile", Helper.getEdtValue(edtMobile));
            cv.put("col_l_cemail", Helper.getEdtValue(edtEmail));
            cv.put("col_l_caddress", Helper.getEdtValue(edtAddress));
            cv.put("col_l_ccity", Helper.getEdtValue(edtCity));
            cv.put("col_l_priority", txtPriority.getText().toString().trim());
            cv.put("col_l_source", autoCompleteSource.getText().toString().trim());
            // The location fields are written empty on every save, so in edit mode they replace
            // whatever was loaded.
            cv.put("col_l_location", "");
            cv.put("col_l_location_address_line", "");
            cv.put("col_l_opportunity_amount", totalAmount);  // sum of all products qty * price

            // In edit mode the old photo file is deleted before a new one is written. A kept photo
            // is saved again from the decoded bitmap under a new timestamped name, and a removed
            // photo stores an empty path.
            if (isEditmode) {
                //delete old file
                if(onEditSelectedImagePath != null){
                    File file = new File(onEditSelectedImagePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if(selectedItemPhoto != null){
                    cv.put("col_l_photo", storeImage(selectedItemPhoto));
                }
                else{
                    cv.put("col_l_photo", "");
                }
                // Product rows are replaced rather than merged: every row for the lead is deleted
                // and the current list is inserted again, so quantity changes and removals made
                // here are carried over exactly.
                String[] args = {onEditId};
                db.delete("table_lead_product" , "col_lp_lead_id = ?", args);
                db.update("table_lead", cv, "sr_id = ?", args);
                insertLeadProducts(onEditId);
                Toast.makeText(this, "Lead updated", Toast.LENGTH_SHORT).show();
            }
            else {
                if(selectedItemPhoto != null){
                    cv.put("col_l_photo", storeImage(selectedItemPhoto));
                }
                // created_on is set only on insert, so editing a lead keeps its original creation
                // time.
                cv.put("created_on" , Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
                // db.insert returns the new row id, and the lead's sr_id is read back by ROWID so
                // the product rows link to that id. A failed insert returns -1, no row is found
                // and no products are written.
                long id = db.insert("table_lead", null, cv);
                Toast.makeText(this, "Lead added", Toast.LENGTH_SHORT).show();
                //select data from table for lead ID
                Cursor cursor = db.rawQuery(DatabaseUntils.selectQuery("table_lead", "ROWID", String.valueOf(id), "1"), null);
                if(cursor.moveToFirst()){
                    insertLeadProducts(cursor.getString(cursor.getColumnIndex("sr_id")));
                }
                cursor.close();
            }
            // The result is set before the closing animation starts, and the circle closes from
            // the centre of the save button.
            setResult(RESULT_OK);
            revealX = (int) (view.getX() + (view.getWidth() / 2));
            revealY = (int) (view.getY() + (view.getHeight() / 2));
            unRevealActivity();
        }
    }
    /**
     * Writes one row per list item linked to insertedId, with the quantity and the checked flag as
     * 0 or 1. It uses db as already opened for writing and doesn't remove existing rows, so the
     * edit path deletes them first.
     */
    public void insertLeadProducts(String insertedId){
        for (int i =  0; i<  arrayListProducts.size(); i++) {

            ContentValues cv_p = new ContentValues();
            cv_p.put("col_lp_lead_id", insertedId);
            cv_p.put("col_lp_category", arrayListProducts.get(i).getCategory());
            cv_p.put("col_lp_name", arrayListProducts.get(i).getName());
            cv_p.put("col_lp_price", arrayListProducts.get(i).getPrice());
            cv_p.put("col_lp_unit", arrayListProducts.get(i).getUnit());
            cv_p.put("col_lp_description", arrayListProducts.get(i).getDescription());
            cv_p.put("col_lp_image", arrayListProducts.get(i).getImagePath());
            cv_p.put("col_lp_product_code", arrayListProducts.get(i).getCode());
            cv_p.put("col_lp_qty", arrayListProducts.get(i).getQty());
            cv_p.put("col_lp_converted", arrayListProducts.get(i).isChecked() ? 1 : 0);
            cv_p.put("created_on" , Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
            db.insert("table_lead_product", null, cv_p);
        }
    }
    /**
     * A typed name becomes a new customer only when no loaded name matches it ignoring case after
     * trimming; a name picked from the dropdown instead updates that customer's contact fields.
     * For example, typing " alpha " while "Alpha" is loaded adds no row, and because the flag is
     * false no update is made either.
     */
    public void insertCustomerDetails(){

        if(!customerIsFromSuggection){

            boolean isnewCustomer = true;
            if(customerNameArray != null ){
                for(int i=0;i < customerNameArray.length; i++ ){
                    if (autoCompleteCustomer.getText().toString().trim().toLowerCase().equals(customerNameArray[i].toLowerCase())){
                        isnewCustomer =  false;
                    }
                }
            }
            if(isnewCustomer) {
                ContentValues cv_s = new ContentValues();
                cv_s.put("col_cs_name", autoCompleteCustomer.getText().toString().trim());
                cv_s.put("col_cs_company_name", edtCompanyName.getText().toString().trim());
                cv_s.put("col_cs_mobile", edtMobile.getText().toString().trim());
                cv_s.put("col_cs_email", edtEmail.getText().toString().trim());
                cv_s.put("col_cs_address", edtAddress.getText().toString().trim());
                cv_s.put("col_cs_city", edtCity.getText().toString().trim());
                cv_s.put("col_cs_state", "");
                cv_s.put("col_cs_location", "");
                cv_s.put("created_on", Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
                db.insert("table_customer", null, cv_s);
            }
        }
        else {
            // If names repeat, the last matching customer in the list is updated; with no match
            // the table is left unchanged.
            String customerID =  null;
            for(int i=0;i < arrayListCustomers.size(); i++ ){
                if (autoCompleteCustomer.getText().toString().trim().toLowerCase().equals(arrayListCustomers.get(i).getName().toLowerCase())){
                    customerID = arrayListCustomers.get(i).getId();
                }
            }
            if(customerID != null) {
                String args[] = new String[]{customerID};
                ContentValues cv_s = new ContentValues();
                cv_s.put("col_cs_company_name", edtCompanyName.getText().toString().trim());
                cv_s.put("col_cs_mobile", edtMobile.getText().toString().trim());
                cv_s.put("col_cs_email", edtEmail.getText().toString().trim());
                cv_s.put("col_cs_address", edtAddress.getText().toString().trim());
                cv_s.put("col_cs_city", edtCity.getText().toString().trim());
                db.update("table_customer", cv_s , "sr_id = ?", args);
            }
        }
    }

    /**
     * A source is added only when it was typed and matches no loaded name ignoring case; a picked
     * or already known source writes nothing. The row holds only the name and creation time.
     */
    public void insertSource(){
        if(!sourceNameFromSuggection){
            boolean isNewSource= true;
            if(sourceNameArray != null ) {
                for (int i = 0; i < sourceNameArray.length; i++) {
                    if (autoCompleteSource.getText().toString().trim().toLowerCase().equals(sourceNameArray[i].toLowerCase())) {
                        isNewSource = false;
                    }
                }
            }
            if(isNewSource) {
                ContentValues cv_src = new ContentValues();
                cv_src.put("col_src_name", autoCompleteSource.getText().toString().trim());
                cv_src.put("created_on", Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
                db.insert("table_source", null, cv_src);
            }
        }
    }
    /**
     * The popup is rebuilt on every call with the last choice checked. A pick copies the item
     * title into txtPriority, which is the text saved to col_l_priority and later mapped back by
     * setDefaultData, then moves focus to the source field.
     */
    public void selectPriority(){
        PopupMenu priorityMenu = new PopupMenu(this, txtPriority);
        priorityMenu.getMenuInflater().inflate(R.menu.lead_priority_menu, priorityMenu.getMenu());
        if(lastSelectedMenuId != 0){
            priorityMenu.getMenu().findItem(lastSelectedMenuId).setChecked(true);
        }
        priorityMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                lastSelectedMenuId = id;
                 txtPriority.setText(item.getTitle());
                autoCompleteSource.requestFocus();
                return true;
            }
        });
        priorityMenu.show();

    }

    /**
     * store selected image to storage
     *
     * @return if saved to storage it return saved photo path other wise null
     */
    private String storeImage(Bitmap bitmap) {
        // Compresses as JPEG at quality 100 into a new timestamped file. Each failure is logged
        // and yields null, which the caller puts into col_l_photo unchanged.
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            Log.d("Error", "Error creating media file check storage permissions");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return pictureFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            Log.d("File not found: ", e.getMessage());
            return null;
        } catch (IOException e) {
            Log.d("Error accessing file: ", e.getMessage());
            return null;
        }
    }
    /**
     * Create a File for saving an image
     */
    private File getOutputMediaFile() {
        // A null path means no photo directory is available; a toast reports it, and storeImage
        // then returns null.
        String path = getNewFilePath(".jpg");
        if (path == null) {
            Toast.makeText(AddNewLead.this, "Fail to open ic_new_report_camera", Toast.LENGTH_SHORT).show();
            return null;
        }
        return new File(path);
    }
    /**
     * Builds the directory path, then "Lead_", a timestamp in ddMMyyyy-HHmmss form and the
     * extension, so names are unique only to the second.
     */
    public String getNewFilePath( String extension) {
        String filePath = AppUtils.getLeadPhotoDir();
        if (filePath == null)
            return null;

        return filePath + File.separator + "Lead_" + Helper.getCurrentDateTime("ddMMyyyy-HHmmss") + extension;
    }


    /**
     * Copies the phone number and display name from the first row of the picked entry into the
     * mobile and customer fields. Setting the customer text clears customerIsFromSuggection
     * through its watcher, so the contact is saved as a typed customer. Any exception, such as one
     * from an empty cursor, is printed and the rest is skipped.
     */
    private void contactPicked(Intent data) {
        try {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int  phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int  nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            edtMobile.setText(cursor.getString(phoneIndex));
            autoCompleteCustomer.setText(cursor.getString(nameIndex));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads every customer sorted by name on a worker thread, rebuilding arrayListCustomers and a
     * name array in which each row keeps the same index. An empty table returns null, so the
     * dropdown gets no adapter and customerNameArray stays null. onPostExecute runs on the main
     * thread and then starts the source loader.
     */
    class setCustomerAutoSuggection extends AsyncTask<Void , Void , String[]>{

        @Override
        protected String[] doInBackground(Void... params) {
            db = mDbHelper.getReadableDatabase();
            Cursor cursor = db.query("table_customer" , null, null, null, null, null, "col_cs_name ASC");
           if(cursor.getCount() != 0) {
               String[] array = new String[cursor.getCount()];
               int i = 0;
               // The list is cleared and refilled on the worker thread, while customerNameArray is
               // set only afterwards in onPostExecute.
               arrayListCustomers.clear();
                while (cursor.moveToNext()) {
                    Customer_Items customer =  new  Customer_Items();
                    customer.setId(cursor.getString(cursor.getColumnIndex("sr_id")));
                    customer.setName(cursor.getString(cursor.getColumnIndex("col_cs_name")));
                    customer.setCompanyName(cursor.getString(cursor.getColumnIndex("col_cs_company_name")));
                    customer.setMobile(cursor.getString(cursor.getColumnIndex("col_cs_mobile")));
                    customer.setEmail(cursor.getString(cursor.getColumnIndex("col_cs_email")));
                    customer.setAddress(cursor.getString(cursor.getColumnIndex("col_cs_address")));
                    customer.setCity(cursor.getString(cursor.getColumnIndex("col_cs_city")));
                    customer.setState(cursor.getString(cursor.getColumnIndex("col_cs_state")));
                    customer.setLocation(cursor.getString(cursor.getColumnIndex("col_cs_location")));

                    arrayListCustomers.add(customer) ;
                    array[i++] = cursor.getString(cursor.getColumnIndex("col_cs_name"));
                }
                cursor.close();
                return  array;
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(String[] array) {
            super.onPostExecute(array);
            if(array != null ) {
                customerNameArray =  array;
                ArrayAdapter adapter = new ArrayAdapter<String>(AddNewLead.this,
                        android.R.layout.simple_list_item_1, array);
                autoCompleteCustomer.setAdapter(adapter);
            }
            new setSourceAutoSuggection().execute();
        }
    }
    /**
     * Follows the same pattern for sources: sorted names, null for an empty table, and the
     * dropdown adapter set only when names exist. Each name is also logged through Helper.LOG.
     */
    class setSourceAutoSuggection extends AsyncTask<Void , Void , String[]>{

        @Override
        protected String[] doInBackground(Void... params) {
            db = mDbHelper.getReadableDatabase();
            Cursor cursor = db.query("table_source" , null, null, null, null, null, "col_src_name ASC");
            if(cursor.getCount() == 0){cursor.close(); return  null;} // return null if there are no sources
            String[] array = new String[cursor.getCount()]; // create array
            int i = 0;
            while (cursor.moveToNext()) {
                array[i] = cursor.getString(cursor.getColumnIndex("col_src_name"));
                Helper.LOG("Value", cursor.getString(cursor.getColumnIndex("col_src_name")));
                i++;
            }
            cursor.close();
            return  array;
        }

        @Override
        protected void onPostExecute(String[] array) {
            super.onPostExecute(array);
            if(array != null ) {
                sourceNameArray =  array;
                ArrayAdapter adapter = new ArrayAdapter<String>(AddNewLead.this,android.R.layout.simple_list_item_1, array);
                autoCompleteSource.setAdapter(adapter);
            }
        }
    }

}
