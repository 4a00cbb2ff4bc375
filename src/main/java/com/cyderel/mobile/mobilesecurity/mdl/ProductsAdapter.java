/*
 * Turns the account's JSON product listing into a flat sequence of typed rows and binds each row
 * type to its own view holder in an expandable list. getMDLProducts runs once in the constructor
 * and tags each row with an integer type code. onCreateViewHolder and onBindViewHolder switch on
 * that same code, so both switches and the builder must agree on the codes. Most button handlers
 * report a choice back to the hosting Activity by setting a result Intent with an integer "return"
 * code, plus a pid or key where needed, and then finishing it. The device row instead first calls
 * the remote removeDevice service and finishes once its answer arrives.
 */
package com.cyderel.mobile.mobilesecurity.mdl;

import app.util.text.builder.TextBuilder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.account.gui.PopupLicenseKey;
import com.cyderel.mobile.mobilesecurity.retrofit.RetrofitUtils;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductsAdapter extends ExpandableRecyclerAdapter<ProductsAdapter.ProductsListItem> {

    /**
     * Row type codes for device rows, license key rows and per-product update rows. Headers use
     * the bare codes 1000 and 999, and the add-licence row uses 998; all of them are matched in
     * the view holder switches.
     */
    public static final int TYPE_DEVICE = 1001;
    public static final int TYPE_KEY = 1002;
    public static final int TYPE_UPDATE = 1003;

    /**
     * Hosting Activity, used for strings, analytics and launching the licence popup. It also
     * receives the result Intent that the handlers set before finishing it.
     */
    public Activity mActivity;

    public ProductsAdapter(Activity activity, JSONObject mdlproducts){
        super(activity);
        mActivity = activity;
        // The list is built only once, here. A null JSON argument makes getMDLProducts return
        // null, which is passed straight to setItems.
        setItems(getMDLProducts(mdlproducts));
    }

    /**
     * Reformats a server timestamp from year-month-day with a T-separated time into day/month/year
     * and drops the time. Both formatters use the default time zone, so the day does not shift.
     * Returns null when parsing fails, after printing the stack trace.
     */
    private String convertDate(String dateString) {
        SimpleDateFormat formatterFrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat formatterTo = new SimpleDateFormat("dd/MM/yyyy");
        String convertedDate = null;
        try {
            // parse(String) reads from the start and does not need to consume the whole text, so
            // any trailing content after the seconds is ignored.
            Date date = formatterFrom.parse(dateString);
            convertedDate = formatterTo.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }

    /**
     * Builds rows in a fixed order: active compatible products, expired products, products without
     * free slots (each followed by its devices and an update row), license key header/key pairs,
     * the optional default free product, and finally the add-licence row. The arrays are read with
     * getJSONArray, so a missing one throws JSONException. The catch then returns the rows
     * gathered so far, without the trailing add-licence row.
     */
    private List<ProductsListItem> getMDLProducts(JSONObject result) {
        List<ProductsListItem> productsList = new ArrayList<ProductsListItem>();

        if(result == null){
            return null;
        }

        try {

            JSONArray product = result.getJSONArray("compatibleProducts");

            for (int i = 0; i < product.length(); i++) {
                JSONObject jsonDevice = product.getJSONObject(i);String name = jsonDevice.getString("productName");
                // Active products become type-999 headers with no child rows. subscriptionType is
                // not read here and stays 0, the paid value, so their button reads use rather than
                // buy.
                ProductsListItem productsItem = new ProductsListItem(name, 999);
                productsItem.activeSlots = jsonDevice.getInt("activeSlots");
                productsItem.totalSlots = jsonDevice.getInt("totalSlots");
                productsItem.expires = jsonDevice.getString("expires");
                productsItem.pid = jsonDevice.getInt("pid");
                productsList.add(productsItem);
            }

            //Expired products
            product = result.getJSONArray("expiredCompatibleProducts");
            for (int i = 0; i < product.length(); i++) {
                JSONObject jsonDevice = product.getJSONObject(i);
                String name = jsonDevice.getString("productName");
                ProductsListItem productsItem = new ProductsListItem(name, 999);
                productsItem.activeSlots = jsonDevice.getInt("activeSlots");
                productsItem.totalSlots = jsonDevice.getInt("totalSlots");
                productsItem.expires = jsonDevice.getString("expires");
                productsItem.pid = jsonDevice.getInt("pid");
                // Marks the header so bind shows the expired-on text and the renew or buy label,
                // and its click returns 4 or 9 instead of 1.
                productsItem.expired = true;
                productsItem.subscriptionType = jsonDevice.getInt("subscriptionType");

                productsList.add(productsItem);
            }

            //Compatible Products with no slots
            product = result.getJSONArray("compatibleProductsWithNoSlots");
            for (int i = 0; i < product.length(); i++) {
                JSONObject jsonDevice = product.getJSONObject(i);
                String name = jsonDevice.getString("productName");
                int subscription = jsonDevice.getInt("subscriptionType");
                // 2 equals SUBSCRIPTION_TYPE_FREE, so such products get the localized free suffix
                // appended to their display name.
                if(subscription == 2)
                    name += " ("+mActivity.getString(R.string.free)+")";

                // These products use the one-argument constructor, type 1000, so their header
                // shows no action button. Their devices and update row follow directly after it in
                // list order.
                ProductsListItem productsItem = new ProductsListItem(name);
                productsItem.activeSlots = jsonDevice.getInt("activeSlots");
                productsItem.totalSlots = jsonDevice.getInt("totalSlots");
                productsItem.pid = jsonDevice.getInt("pid");
                productsItem.expires = jsonDevice.getString("expires");
                productsItem.subscriptionType = subscription;
                productsItem.expired = false;
                productsList.add(productsItem);

                JSONArray distributions = jsonDevice.getJSONArray("pcDevices");
                if(distributions != null && distributions.length() > 0){
                    for(int j = 0; j < distributions.length(); j++){
                        JSONObject jsonPC = distributions.getJSONObject(j);
                        int pid = jsonPC.getInt("pid");
                        // Only PC entries whose pid equals this product's pid become device rows;
                        // the others in the array are skipped.
                        if(productsItem.pid == pid){
                            name = jsonPC.getString("name");
                            String serverId = jsonPC.getString("serverId");
                            ProductsListItem deviceItem = new ProductsListItem(name, TYPE_DEVICE);
                            deviceItem.serverId = serverId;
                            deviceItem.deviceType = ProductsListItem.DEVICE_TYPE_PC;
                            productsList.add(deviceItem);
                        }
                    }
                }

                //mobile Devices
                distributions = jsonDevice.getJSONArray("mobileDevices");
                if(distributions != null && distributions.length() > 0){
                    for(int j = 0; j < distributions.length(); j++){
                        JSONObject jsonPC = distributions.getJSONObject(j);

                        // A mobile entry is kept only when it is enabled and the pid inside its
                        // productDetails matches this product.
                        if(jsonPC.getBoolean("isEnabled")){
                            JSONObject productDetails = jsonPC.getJSONObject("productDetails");
                            int pid = productDetails.getInt("pid");
                            if(productsItem.pid == pid){
                                name = jsonPC.getString("deviceModel");
                                String serverId = jsonPC.getString("serverInstallationId");
                                ProductsListItem deviceItem = new ProductsListItem(name, TYPE_DEVICE);
                                deviceItem.serverId = serverId;
                                // Any deviceType other than exactly MOBILE, including differently
                                // cased text, is shown as a tablet.
                                if(jsonPC.getString("deviceType").equals("MOBILE"))
                                    deviceItem.deviceType = ProductsListItem.DEVICE_TYPE_MOBILE;
                                else
                                    deviceItem.deviceType = ProductsListItem.DEVICE_TYPE_TABLET;

                                productsList.add(deviceItem);
                            }
                        }
                    }
                }
                // Closes each no-slot product's group with an update row carrying the product's
                // pid, which UpdateViewHolder returns on click. Its text is null because the row
                // shows only a button.
                ProductsListItem updateItem = new ProductsListItem(null, TYPE_UPDATE);
                updateItem.pid = productsItem.pid;
                productsList.add(updateItem);
            }

            //License key
            product = result.getJSONArray("licenseKeys");
            for (int i = 0; i < product.length(); i++) {
                JSONObject jsonDevice = product.getJSONObject(i);
                String name = jsonDevice.getString("productName");
                ProductsListItem productsItem = new ProductsListItem(name);
                // Flags this type-1000 header so bind shows the license-key subtitle instead of
                // the slot count. The key row that follows carries the code as its text.
                productsItem.isLicenseKeyHeader = true;
                productsList.add(productsItem);

                String key = jsonDevice.getString("code");
                ProductsListItem KeyItem = new ProductsListItem(key, TYPE_KEY);
                productsList.add(KeyItem);
            }

            //Add default free product
            if(!result.isNull("userDefaultProduct")){
                JSONObject defaultProduct = result.getJSONObject("userDefaultProduct");
                if(defaultProduct != null){
                    String name = defaultProduct.getString("productName");
                    name = name +" ("+mActivity.getString(R.string.free)+")";
                    ProductsListItem productsItem = new ProductsListItem(name, 999);
                    productsItem.activeSlots = defaultProduct.getInt("activeSlots");
                    productsItem.totalSlots = defaultProduct.getInt("totalSlots");
                    productsItem.pid = defaultProduct.getInt("pid");
                    // expires is cleared so the header hides its expiry line, and free makes its
                    // button return 7.
                    productsItem.expires = null;
                    productsItem.free = true;
                    productsList.add(productsItem);
                }
            }

            // This is the last row whenever parsing succeeds. Type 998 maps to
            // AddLicenceViewHolder, whose bind ignores the empty text.
            ProductsListItem addLicence = new ProductsListItem("", 998);
            productsList.add(addLicence);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return productsList;
    }

    /**
     * One row of the flat list; which fields matter depends on the row type. Headers use slot
     * counts, expiry and pid; device rows use serverId and deviceType; update rows use pid; key
     * rows hold the key in Text.
     */
    public static class ProductsListItem extends ListItem {

        public static final int SUBSCRIPTION_TYPE_PAID = 0;
        public static final int SUBSCRIPTION_TYPE_TRIAL = 1;
        public static final int SUBSCRIPTION_TYPE_FREE = 2;

        public static final int DEVICE_TYPE_PC = 0;
        public static final int DEVICE_TYPE_MOBILE = 1;
        public static final int DEVICE_TYPE_TABLET = 2;

        public String Text;
        public int activeSlots;
        public int totalSlots;
        public String expires;
        public int pid;
        public boolean expired = false;
        public boolean isLicenseKeyHeader = false;
        public int subscriptionType;
        public String serverId;
        public int deviceType;
        public boolean free = false;

        /**
         * Creates a type-1000 header row, used for no-slot products and license-key headers.
         */
        public ProductsListItem(String name) {
            super(1000);
            Text = name;
        }

        /**
         * Device row whose Text is built by TextBuilder.join from the text, a single-space
         * argument and the deviceType string. getMDLProducts does not use this form.
         */
        public ProductsListItem(String text, String deviceType) {
            super(TYPE_DEVICE);
            Text = TextBuilder.join(text, " ", deviceType);
        }

        /**
         * Generic form: the caller supplies the row type code, and Text holds a name, a key, or
         * null.
         */
        public ProductsListItem(String key, int type) {
            super(type);
            Text = key;
        }
    }

    /**
     * Binds both header codes, 999 and 1000. The subtitle, expiry line and button depend on the
     * item's flags, not on which JSON array the item came from.
     */
    public class HeaderViewHolder extends ExpandableRecyclerAdapter.HeaderViewHolder {

        public TextView name;
        public TextView expiresOn;
        public TextView devicesUsed;
        public Button button;

        public HeaderViewHolder(View view) {
            super(view, (ImageView) view.findViewById(R.id.item_arrow));
            name = (TextView) view.findViewById(R.id.item_header_name);
            expiresOn = (TextView) view.findViewById(R.id.item_header_expiration);
            devicesUsed = (TextView) view.findViewById(R.id.item_header_subtitle);
            button = (Button) view.findViewById(R.id.button);
        }

        @Override
        public void bind(final int position) {
            super.bind(position);
            name.setText(visibleItems.get(position).Text);
            if(visibleItems.get(position).isLicenseKeyHeader){
                devicesUsed.setText(mActivity.getString(R.string.license_key));
            }else {
                // devices_used is formatted with activeSlots, then totalSlots. For example, 2 and
                // 5 fill the string's two placeholders in that order.
                devicesUsed.setText(String.format(mActivity.getString(R.string.devices_used), visibleItems.get(position).activeSlots, visibleItems.get(position).totalSlots));
            }

            int type = visibleItems.get(position).ItemType;
            // A null or empty expires hides the line. With a value, expired selects expired_on
            // over expires_on, and the value passes through convertDate, which yields null on
            // unparseable input.
            if(!TextUtils.isEmpty(visibleItems.get(position).expires)) {
                expiresOn.setVisibility(View.VISIBLE);
                expiresOn.setText(String.format(visibleItems.get(position).expired ? mActivity.getString(R.string.expired_on):mActivity.getString(R.string.expires_on), convertDate(visibleItems.get(position).expires)));
            }
            else
                expiresOn.setVisibility(View.GONE);

            // Only product headers (not license key headers) get the action button
            if(type != 999) {
                button.setVisibility(View.GONE);
            }else {
                button.setVisibility(View.VISIBLE);
            }

            // Label precedence: trial wins and reads buy; otherwise expired reads renew, and all
            // remaining headers read use.
            String text = visibleItems.get(position).expired ? mActivity.getString(R.string.renew) : mActivity.getString(R.string.use);

            text = visibleItems.get(position).subscriptionType == ProductsListItem.SUBSCRIPTION_TYPE_TRIAL ?  mActivity.getString(R.string.buy):text;


            button.setText(text);
            // Return codes chosen on click: free gives 7, expired trial 9, other expired 4, and
            // anything else 1. The pid is added in every case. The free check comes first, so a
            // free product never takes an expiry branch.
            button.setOnClickListener(v -> {
                Intent intent = new Intent();
                if(visibleItems.get(position).free){
                    intent.putExtra("return", 7);
                }else if (visibleItems.get(position).expired) {
                    if (visibleItems.get(position).subscriptionType == ProductsListItem.SUBSCRIPTION_TYPE_TRIAL) {
                        intent.putExtra("return", 9);
                        ((CydeRelApp) mActivity.getApplication()).trackEvent("Register", "MDL", "MDL.Button.Buy");
                    } else {
                        intent.putExtra("return", 4);
                        ((CydeRelApp) mActivity.getApplication()).trackEvent("Register", "MDL", "MDL.Button.Renew");
                    }
                } else {
                    intent.putExtra("return", 1);
                    ((CydeRelApp) mActivity.getApplication()).trackEvent("Register", "MDL", "MDL.Button.Use");
                }
                intent.putExtra("pid", visibleItems.get(position).pid);
                // The result must be set before finish, because the caller only receives what was
                // set before the Activity closes.
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            });
        }
    }

    /**
     * Shows one device under its product and lets the user remove it remotely.
     */
    public class PersonViewHolder extends ExpandableRecyclerAdapter.ViewHolder {

        public TextView name;
        public ImageView ivMdlIcon;
        public Button btnDisable;

        public PersonViewHolder(View frame) {
            super(frame);
            ivMdlIcon = (ImageView) frame.findViewById(R.id.ivMdlIcon);
            name = (TextView) frame.findViewById(R.id.item_name);
            btnDisable = (Button) frame.findViewById(R.id.button);
        }

        public void bind(int position) {
            name.setText(visibleItems.get(position).Text);

            // PC and mobile each get their own icon; every other deviceType value, including the
            // tablet code, gets the tablet icon.
            if(visibleItems.get(position).deviceType == ProductsListItem.DEVICE_TYPE_PC){
                ivMdlIcon.setImageResource(R.drawable.mdl_pc);
            }else if(visibleItems.get(position).deviceType == ProductsListItem.DEVICE_TYPE_MOBILE){
                ivMdlIcon.setImageResource(R.drawable.mdl_phone);
            }else {
                ivMdlIcon.setImageResource(R.drawable.mdl_tablet);
            }

            btnDisable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(mActivity, visibleItems.get(position).Text, Toast.LENGTH_SHORT).show();
                    ((CydeRelApp) mActivity.getApplication()).trackEvent("Register", "MDL", "MDL.Disable");
                    // The request combines the stored username and password, this app's PID and
                    // AFFILIATE constants, the device's serverId from the row, and this
                    // installation's client id obtained with the username.
                    JSONObject jsonRequest = new JSONObject();
                    String userName = LicenseTools.getUserNameStored(mActivity);
                    String clientId = RetrofitUtils.getClientInstallationId(mActivity, userName);

                    try {
                        jsonRequest.put("username", userName);
                        jsonRequest.put("password", LicenseTools.getPasswd(mActivity));
                        jsonRequest.put("pid", AccountWebServiceUtils.PID);
                        jsonRequest.put("affiliate", AccountWebServiceUtils.AFFILIATE);
                        jsonRequest.put("serverInstallationId", visibleItems.get(position).serverId);
                        jsonRequest.put("clientInstallationId", clientId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError();
                    }

                    // The call is asynchronous, so the Activity stays open until the callback
                    // runs. The callback then finishes it: with RESULT_OK and return code 2 on an
                    // HTTP success status, and with RESULT_CANCELED otherwise.
                    ServiceFactory.getLoginServiceInstance(userName, mActivity)
                            .removeDevice(RequestBody.create(MediaType.parse("application/json"), jsonRequest.toString()))
                            .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // A non-2xx response is handled the same way as a network failure.
                            if (response != null && response.isSuccessful()) {
                                Intent intent = new Intent();
                                intent.putExtra("return", 2);
                                mActivity.setResult(Activity.RESULT_OK, intent);
                                mActivity.finish();
                            } else {
                                onError();
                                return;
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            onError();
                        }
                    });
                }

                // Cancels with an empty Intent, so the caller gets no return code for a failed
                // removal.
                private void onError() {
                    Intent intent = new Intent();
                    mActivity.setResult(Activity.RESULT_CANCELED, intent);
                    mActivity.finish();
                }
            });
        }
    }

    /**
     * Shows an unactivated license key and hands it back for activation.
     */
    public class KeyViewHolder extends ExpandableRecyclerAdapter.ViewHolder{

        public TextView tvKey;
        public Button btnActivate;

        public KeyViewHolder(View itemView) {
            super(itemView);
            tvKey = (TextView) itemView.findViewById(R.id.item_key);
            btnActivate = (Button) itemView.findViewById(R.id.btnActivate);
        }

        public void bind(int position) {
            tvKey.setText(visibleItems.get(position).Text);
            btnActivate.setOnClickListener(v -> {
                ((CydeRelApp) mActivity.getApplication()).trackEvent("Register", "MDL", "MDL.Button.Activate");
                Intent intent = new Intent();
                // Return code 3 carries the key text itself rather than a pid.
                intent.putExtra("return", 3);
                intent.putExtra("key", visibleItems.get(position).Text);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            });
        }
    }

    /**
     * Footer row that opens the license key popup instead of finishing the Activity.
     */
    public class AddLicenceViewHolder extends ExpandableRecyclerAdapter.ViewHolder{

        public TextView tvAddLicence;

        public AddLicenceViewHolder(View itemView) {
            super(itemView);
            tvAddLicence = (TextView) itemView.findViewById(R.id.tvAddLicense);
        }

        public void bind(int position) {
            tvAddLicence.setOnClickListener(v -> {
                ((CydeRelApp) mActivity.getApplication()).trackEvent("Register", "MDL", "MDL.Link.LicenseKey");
                Intent intent = new Intent(mActivity, PopupLicenseKey.class);
                intent.putExtra("loggedin", false);
                // The popup's outcome goes to mActivity's onActivityResult under request code
                // 8888, and the list stays visible meanwhile.
                mActivity.startActivityForResult(intent, 8888);
            });
        }
    }

    /**
     * Update row placed after a no-slot product's devices.
     */
    public class UpdateViewHolder extends ExpandableRecyclerAdapter.ViewHolder{

        public Button btnUpdate;

        public UpdateViewHolder(View itemView) {
            super(itemView);
            btnUpdate = (Button) itemView.findViewById(R.id.btnUpdate);
        }

        public void bind(int position) {
            btnUpdate.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.putExtra("return", 5);
                // Returns 5 with the pid copied from the product header when the row was built.
                intent.putExtra("pid", visibleItems.get(position).pid);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            });
        }
    }

    /**
     * Maps each type code to a layout and holder; unknown codes, including TYPE_DEVICE, fall
     * through to the device layout. This mapping must match onBindViewHolder's casts, or binding
     * throws ClassCastException.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 1000:
            case 999:
                View view = inflate(R.layout.mdl_header_item, viewGroup);
                return new HeaderViewHolder(view);
            case 998:
                view = inflate(R.layout.mdl_add_licence_item, viewGroup);
                return new AddLicenceViewHolder(view);
            case TYPE_UPDATE:
                view = inflate(R.layout.mdl_product_update_item, viewGroup);
                return new UpdateViewHolder(view);
            case TYPE_KEY:
                view = inflate(R.layout.mdl_key_item, viewGroup);
                return new KeyViewHolder(view);
            default:
                view = inflate(R.layout.mdl_product_item, viewGroup);
                return new PersonViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Type codes come from getItemViewType and are grouped the same way as in
        // onCreateViewHolder.
        int type = getItemViewType(position);

        switch (type) {
            case 1000:
            case 999:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.bind(position);
                break;
            case TYPE_UPDATE:
                UpdateViewHolder updateViewHolder = (UpdateViewHolder) holder;
                updateViewHolder.bind(position);
                break;
            case 998:
                AddLicenceViewHolder addLicenceViewHolder = (AddLicenceViewHolder) holder;
                addLicenceViewHolder.bind(position);
                break;
            case TYPE_KEY:
                KeyViewHolder keyViewHolder  = (KeyViewHolder) holder;
                keyViewHolder.bind(position);
                break;
            default:
                PersonViewHolder str = (PersonViewHolder) holder;
                str.bind(position);
                break;
        }
    }
}
