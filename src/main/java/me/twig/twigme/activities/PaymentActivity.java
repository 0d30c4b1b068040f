/*
 * Shows a payment summary read from the "payment_data" JSON extra, and when pay is tapped opens
 * Razorpay Checkout with that same JSON as its options. Razorpay reports back through
 * onPaymentSuccess or onPaymentError on this activity. On success the payment id is either
 * returned directly, or added to the "jsondata" body and sent to the "url" and "method" extras
 * through TwigmeAPI, whose response text becomes the result. finishActivity returns RESULT_OK with
 * that result and passes paymentIdFieldName and submitFormAfterPayment back unchanged.
 */
package me.twig.twigme.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.squareup.picasso.Picasso;

import me.twig.twigme.R;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.TransparentProgressDialog;
import me.twig.twigme.util.Utils;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class PaymentActivity extends BaseActivity implements PaymentResultListener {
    private static final String TAG = PaymentActivity.class.getSimpleName();
    private Button btn_pay;
    private ImageView payment_img;
    private TextView txt_payment_name, txt_payment_desc, txt_payment_amt;
    /**
     * Set once from the intent in initParam. payment_data is parsed twice: once in displayData for
     * the summary, and again in startPayment as fresh checkout options.
     */
    private String targetActionUrl = null, targetMethod = null, targetJsondata = null, payment_data = null;
    /**
     * When true, a successful payment skips the server call and returns the Razorpay payment id
     * itself.
     */
    private boolean returnOnlyPaymentId = false;
    private TransparentProgressDialog transparentProgressDialog;
    /**
     * This field and submitFormAfterPayment are not read here except to copy them into the result
     * intent in finishActivity.
     */
    String paymentIdFieldName;
    boolean submitFormAfterPayment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preloads Checkout early, so opening it on the pay tap does not have to do all the setup
        // then.
        Checkout.preload(getApplicationContext());

        // Setup layout
        setContentView(R.layout.activity_payment);

        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog goes up before startPayment. startPayment takes it down only on its
                // own failure paths; otherwise it stays up until a Razorpay callback dismisses it.
                showProgressDialog(true);
                showProgressMessage(getString(R.string.please_wait_while_payment_process));
                startPayment();
            }
        });
        // initParam must run before displayData, because displayData parses payment_data.
        // initViews must also run before displayData, and before any tap, because it finds the
        // views and creates the progress dialog.
        initParam();
        initViews();
        displayData();
    }

    /**
     * This function will initialise parameter from previous activity
     */
    private void initParam() {
        targetActionUrl = getIntent().getStringExtra("url");
        targetMethod = getIntent().getStringExtra("method");
        targetJsondata = getIntent().getStringExtra("jsondata");
        payment_data = getIntent().getStringExtra("payment_data");
        returnOnlyPaymentId = getIntent().getBooleanExtra("returnOnlyPaymentId", false);
        paymentIdFieldName = getIntent().getStringExtra("paymentIdFieldName");
        submitFormAfterPayment = getIntent().getBooleanExtra("submitFormAfterPayment", false);
    }

    private void initViews() {
        payment_img = (ImageView) findViewById(R.id.img_payment);
        txt_payment_name = (TextView) findViewById(R.id.txt_payment_name);
        txt_payment_desc = (TextView) findViewById(R.id.txt_payment_desc);
        txt_payment_amt = (TextView) findViewById(R.id.txt_payment_amt);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.razorPayMainBG));
        }

        // Not cancelable, so the user cannot dismiss the spinner while a payment or the follow-up
        // server call is in flight.
        transparentProgressDialog = new TransparentProgressDialog(PaymentActivity.this, R.drawable.progress_dialog);
        transparentProgressDialog.setCancelable(false);
    }

    /**
     * This function to show progress dialog
     */
    public synchronized void showProgressDialog(boolean show) {
        if (show)
            transparentProgressDialog.show();
        else
            transparentProgressDialog.dismiss();
    }

    /**
     * This function to show progress dialog message
     *
     * @param message The {@link String} to display with {@link TransparentProgressDialog}
     */
    private void showProgressMessage(String message) {
        transparentProgressDialog.setProgressMessage(message);
    }

    /**
     * Display the data to ui
     */
    private void displayData() {

        try {

            // A null or malformed payment_data makes this constructor throw; the catch only prints
            // the trace, so none of the fields are filled in. Each view is made visible and filled
            // only when its key is present.
            JSONObject paymentJson = new JSONObject(payment_data);
            if (paymentJson.has("image"))
                Picasso.with(PaymentActivity.this).load(paymentJson.getString("image")).into(payment_img);

            if (paymentJson.has("name")) {
                txt_payment_name.setVisibility(View.VISIBLE);
                txt_payment_name.setText(paymentJson.getString("name"));
            }
            if (paymentJson.has("description")) {
                txt_payment_desc.setVisibility(View.VISIBLE);
                // The description is rendered as HTML, so tags in it affect the text shown.
                txt_payment_desc.setText(Html.fromHtml(paymentJson.getString("description")));
            }

            // The text shows "displayAmount". For example, currency "INR" with displayAmount
            // "499.00" shows "INR 499.00".
            if (paymentJson.has("currency") && paymentJson.has("amount") && paymentJson.has("displayAmount")) {
                txt_payment_amt.setVisibility(View.VISIBLE);

                // "amount" must exist for this line to show, but only "displayAmount" is printed.
                txt_payment_amt.setText(paymentJson.getString("currency").concat(" ").concat(paymentJson.getString("displayAmount")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This function sets the status bar to a darkened version of the given color
     */
    public void setStatusBarColor(int color) {
        // Repeats the caller's version check, because Window.setStatusBarColor needs API 21. The
        // colour passed in goes through Utils.makeColorDarkLight with 0.6 before it is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // With the translucent flag cleared and system-bar backgrounds drawn, the window
            // paints the status bar itself in the colour set below.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(Utils.makeColorDarkLight(color, .6f));
        }
    }

    /**
     * This function will open razor pay checkout page with the payment data
     */
    public void startPayment() {
        /*
          You need to pass current activity in order to let Razorpay create CheckoutActivity
         */
        Checkout checkout = new Checkout();
        checkout.setImage(R.drawable.ic_logo_primary);
        try {
            // Every key in payment_data reaches Razorpay as a checkout option, not only keyId.
            JSONObject options = new JSONObject(payment_data);

            // Without "keyId" checkout never opens: a toast shows, the dialog is dismissed and no
            // callback follows.
            if (options.has("keyId")) {
                checkout.setKeyID(options.getString("keyId"));
            } else {
                Utils.showToast(PaymentActivity.this, getString(R.string.keyMissing));
                showProgressDialog(false);
                return;
            }
            // "displayAmount" is only for the local summary, so it is stripped before the options
            // go to Razorpay. This object is a new parse, so payment_data still holds the key.
            options.remove("displayAmount");
            checkout.open(PaymentActivity.this, options);

        } catch (Exception e) {
            Log.e(TAG, "Error in starting Razorpay Checkout", e);
            Utils.showToast(PaymentActivity.this, "Error in starting Razorpay Checkout");
            showProgressDialog(false);
            // Passing null clears the message so it does not carry over the next time the dialog
            // is shown.
            showProgressMessage(null);
        }
    }

    /**
     * The name of the function has to be
     * onPaymentSuccess
     * Wrap your code in try catch, as shown, to ensure that this does not throw any exceptions
     */
    @SuppressWarnings("unused")
    @Override
    public void onPaymentSuccess(final String razorpayPaymentId) {
        try {
            Utils.showToast(PaymentActivity.this, getString(R.string.paymentSuccessful));
            Log.e("TwigMe", "Payment Successful: " + razorpayPaymentId);
            // With returnOnlyPaymentId set, the result string is the bare payment id. Otherwise it
            // is the server's response text.
            if (returnOnlyPaymentId) {
                showProgressDialog(false);
                finishActivity(razorpayPaymentId);
            } else {
                try {
                    JSONObject requestParams;
                    // A null or empty jsondata starts from an empty object. The payment id is then
                    // added under "razorpayPaymentID", replacing any key of that name. Example:
                    // {"orderId":"7"} with id "pay_X" sends
                    // {"orderId":"7","razorpayPaymentID":"pay_X"}.
                    if (targetJsondata != null && targetJsondata.length() != 0)
                        requestParams = new JSONObject(targetJsondata);
                    else
                        requestParams = new JSONObject();

                    requestParams.put("razorpayPaymentID", razorpayPaymentId);

                    TwigmeAPI.fetch(PaymentActivity.this, targetActionUrl, targetMethod, requestParams.toString(), false, new TwigmeAPI.IAPICallback() {
                        @Override
                        public void success(TwigmeAPI.CallResult result) {
                            showProgressDialog(false);
                            showProgressMessage(null);
                            // The dialog stays up across the server call and is dismissed here
                            // before the response is returned as "result".
                            finishActivity(result.getResponseText());
                        }

                        @Override
                        public void failure(TwigmeAPI.CallResult result) {
                            showProgressDialog(false);
                            showProgressMessage(null);

                            Utils.showToast(getApplicationContext(), result.getFailureMessage());
                            // finish without setResult, so the caller receives RESULT_CANCELED
                            // even though the payment itself succeeded.
                            finish();
                        }
                    });
                } catch (Exception e) {
                    // If building the request fails, the dialog is dismissed but the activity
                    // stays open and no result is set.
                    showProgressDialog(false);
                    showProgressMessage(null);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            showProgressDialog(false);
            showProgressMessage(null);
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }
    }

    /**
     * The name of the function has to be
     * onPaymentError
     * Wrap your code in try catch, as shown, to ensure that this does not throw any exceptions
     */
    @SuppressWarnings("unused")
    @Override
    public void onPaymentError(int code, String response) {
        showProgressDialog(false);
        showProgressMessage(null);
        // For code 3 the response is parsed as JSON, and its "description" is shown when present.
        // If parsing throws, no toast appears. Every other code shows the failure text followed by
        // the raw response. In all cases the activity stays open.
        if (code == 3) {
            try {
                JSONObject jPaymentCancelResponseObj = new JSONObject(response);
                if (jPaymentCancelResponseObj.has("description"))
                    Utils.showToast(PaymentActivity.this, jPaymentCancelResponseObj.getString("description"));
                else
                    Utils.showToast(PaymentActivity.this, getString(R.string.paymentFailed).concat(" : ").concat(response));

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Utils.showToast(PaymentActivity.this, getString(R.string.paymentFailed).concat(" : ").concat(response));
        }
    }


    /**
     * Used on both success paths. The result code is always RESULT_OK, and the caller tells the
     * two cases apart only by what "result" holds.
     */
    public void finishActivity(String result) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("paymentIdFieldName", paymentIdFieldName);
        intent.putExtra("submitFormAfterPayment", submitFormAfterPayment);
        setResult(RESULT_OK, intent);
        finish();
    }
}
