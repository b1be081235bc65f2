/*
 * Lets a user pick a renewal product and pay for it with a card, in two screens that share one
 * activity. onCreate binds the views, loads the product list into the grid and currency spinner,
 * fills the expiry spinners and looks up the device's public IP text in the background. Clicking a
 * grid item stores its name, SKU, price and currency and swaps the product layout for the billing
 * form. The confirm button validates the form and posts billing and card data in one request.
 * onNextClick offers a second route that turns the card into a Stripe token first. Either route
 * shows a modal result dialog that decides whether the screen closes.
 */
package com.milenor.lxtream;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alihafizji.library.CreditCardEditText;
import com.github.mmin18.widget.FlexLayout;
import com.milenor.lxtream.DB.Currency;
import com.milenor.lxtream.DB.DBManager;
import com.milenor.lxtream.DB.MonthOne;
import com.milenor.lxtream.DB.ProductInfoNew;
import com.milenor.lxtream.DB.PublicKeyEntry;
import com.milenor.lxtream.DB.RenewProductsNew;
import com.milenor.lxtream.DB.RenewResult;
import com.milenor.lxtream.Net.ApiManager;
import com.milenor.lxtream.Utils.AccountUtil;
import com.milenor.lxtream.Utils.GToast;
import com.milenor.lxtream.Utils.KeyUtils;
import com.milenor.lxtream.Utils.L;
import com.milenor.lxtream.Utils.SP;
import com.milenor.lxtream.Utils.ScreenUtil;
import com.milenor.lxtream.widget.PaymentResultView;
import com.milenor.lxtream.widget.RenewGridView;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Two screens live in one layout: productLayout holds the grid and currency spinner, creditLayout
 * holds the billing form, and creditStep, onBackPressed and onPreviosClick switch between them by
 * visibility.
 */
public class RenewProductActivity extends AppCompatActivity {
    @BindView(R.id.city_ed)
    EditText city_ed;
    @BindView(R.id.address_add)
    EditText address_add;
    @BindView(R.id.coutry_add)
    EditText coutry_add;
    @BindView(R.id.state_add)
    EditText state_add;
    @BindView(R.id.email_add)
    EditText emailAddress;
    @BindView(R.id.phone_add)
    EditText phone_add;
    @BindView(R.id.fullname_add)
    EditText fullname_add;
    @BindView(R.id.lastname_add)
    EditText lastname_add;
    @BindView(R.id.credit_info_new)
    FlexLayout creditLayout;
    @BindView(R.id.credit_num)
    CreditCardEditText creditCardEditText;
    @BindView(R.id.csv_eidt)
    EditText csvEdit;
    @BindView(R.id.expiry_month)
    AppCompatSpinner spinnerMonth;
    @BindView(R.id.expiry_year)
    AppCompatSpinner spinnerYear;
    @BindView(R.id.first_name_edit)
    EditText firstName;
    @BindView(R.id.renew_layout)
    RenewGridView renewGridView;
    @BindView(R.id.product_layout)
    LinearLayout productLayout;
    @BindView(R.id.next_ok)
    Button confimButton;
    @BindView(R.id.currency_spin)
    AppCompatSpinner spinner;

    /**
     * Defaults used until an expiry spinner reports a selection; checkDate and dealSendData parse
     * these with Integer parsing, so they must hold digit strings.
     */
    String expiryMonth = "01";
    String expiryYear = "1990";
    String cardNumber = "";
    String csvCode = "";
    String email = "";
    /**
     * Filled asynchronously by getNetIp; it is still empty if the lookup fails or has not finished
     * when a payment request is built.
     */
    String netIp = "";
    
    /**
     * Set only by creditStep, and only when all four values are non-empty; postToken parses pPrice
     * with Float.valueOf.
     */
    private String productName = "";
    private String pSku = "";
    private String pPrice = "";
    private String cCurrency = "";
    private String usrFirstname = "";
    /**
     * Holds the dialog created by showResult; the dialog's dismiss listener sets it back to null.
     */
    private Dialog resultDialog = null;
    /**
     * Payment mode string passed to both the key request and the token payment request.
     */
    private String payment="live";

    /**
     * Each request assigns its Disposable here, replacing the previous one, so onDestroy can
     * dispose only the request started last.
     */
    private Disposable mSubscription;
    /**
     * Account token sent with the product list, key, token payment and form payment requests.
     */
    public static final String costomToken = "dGlrZWRhbGxlQGdtYWlsLmNvbQ==";

    /**
     * 检测银行卡是否合格
     */
    public static boolean checkBankCardId(String cardId) {
        // A null number fails at once, before the length test.
        if (null == cardId) {
            return false;
        }

        int cardLen = cardId.length();
        // Only lengths of 15 to 19 characters reach the checksum.
        if (cardLen < 15 || cardLen > 19) {
            return false;
        } else {
            int sum = 0;
            boolean isEven = false;
            // Luhn checksum, walking from the rightmost digit and doubling every second one. For
            // 4111111111111111 the undoubled ones give 8, the seven doubled ones give 14 and the
            // doubled leading 4 gives 8, so the sum is 30 and the number passes.
            for (int i = cardLen - 1; i >= 0; i--) {
                int num = Character.getNumericValue(cardId.charAt(i));
                if (isEven) {
                    num *= 2;
                    // A doubled digit above 9 is reduced to the sum of its digits: 7 doubled is
                    // 14, which becomes 1 + 4 = 5.
                    int c = num % 10;
                    num = num / 10 + c;
                }
                isEven = !isEven;
                sum += num;
            }
            return sum % 10 == 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_product);
        // Binding must come first, because every init call below reads the bound views.
        ButterKnife.bind(this);
        initCodeDate();
        initListener();
        initDate();
        // getNetIp stores its own Disposable in mSubscription after the product request has stored
        // its one.
        getNetIp();
        L.e("当前屏幕分辨率：" + ScreenUtil.getScreenWidth() + " x " + ScreenUtil.getScreenHeight());
    }

    /**
     * 仅获取一次
     */
    private void getNetIp() {
        // Downloads the lookup page with Jsoup on an io thread and keeps only the body text. That
        // text is stored in netIp on the main thread. Failures are only logged, so netIp stays
        // unchanged.
        mSubscription = Observable.just(getString(R.string.ip_lookup_url))
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String address) throws Exception {
                        Document doc = Jsoup.connect(address).get();
                        return Observable.just(doc.body().text());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String ipInfo) {
                        netIp = ipInfo;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        L.i("" + e);
                    }
                });
    }

    /**
     * 检测输入日期是否合格
     *
     * @return true  合格， false 不合格
     */
    private boolean checkDate() {
        // Compares the current year and month with the selected expiry. A later expiry year
        // passes. The same year passes when the expiry month is not earlier than the current
        // month, so in month 5 an expiry of month 5 of that year passes and month 4 fails.
        Calendar cal = Calendar.getInstance();
        long time = cal.getTimeInMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        String date = sdf.format(time);
        String[] array = date.split("-");
        int month = Integer.parseInt(expiryMonth);
        int year = Integer.parseInt(expiryYear);

        boolean checkResult = false;

        if (Integer.parseInt(array[0]) < year) {
            checkResult = true;
        } else if (Integer.parseInt(array[0]) == year) {
            if (Integer.parseInt(array[1]) <= month) {
                checkResult = true;
            }
        }
        return checkResult;
    }

    /**
     * 验证Email
     *
     * @param email
     * @return
     */
    private boolean checkEmail(String email) {
        // The address needs word, dot or dash characters, an @, a domain label, optional further
        // labels, and a final label of at least two word characters after a dot. A domain with no
        // dot after the @ fails.
        return email.matches("[\\w.-]+@[\\w-]+(\\.[\\w-]+)*\\.\\w{2,}");
    }

    private int getCurrencyPosition(List<Currency> currencies, String cCurrency) {
        // Linear search with a case-sensitive match; a null list, an empty list or no match all
        // give position 0.
        if (null != currencies && currencies.size() > 0) {
            for (int i = 0; i < currencies.size(); i++) {
                if (currencies.get(i).currency.equals(cCurrency)) {
                    return i;
                }
            }
        }
        return 0;                                                            /*默认第一项*/
    }

    private void creditStep(String productName, String pSku, String pPrice, String cCurrency) {
        // The click is ignored when any of the four product values is empty, so the form never
        // opens without a product.
        if (!TextUtils.isEmpty(productName) && !TextUtils.isEmpty(pSku) && !TextUtils.isEmpty(pPrice) && !TextUtils.isEmpty(cCurrency)) {
            this.productName = productName;
            this.pSku = pSku;
            this.pPrice = pPrice;
            this.cCurrency = cCurrency;
            // Hides the product grid and shows the billing form, keeping the two screens mutually
            // exclusive.
            if (productLayout.getVisibility() == View.VISIBLE) {
                productLayout.setVisibility(View.GONE);
            }
            if (creditLayout.getVisibility() == View.GONE) {
                creditLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 收费信息卡界面，点击确认按扭
     */
    @OnClick(R.id.next_ok)
    public void onNextOkClick() {
        // Does nothing unless the billing form is showing.
        if (creditLayout.getVisibility() == View.VISIBLE) {
            // The button is disabled before validation to block repeat submits. Every failing
            // branch below turns it back on, and the request callbacks re-enable it on success or
            // error.
            setButtonCanClick(false);
            String fullName = fullname_add.getText().toString().trim();
            String lastName = lastname_add.getText().toString().trim();
            String state = state_add.getText().toString().trim();
            String coutry = coutry_add.getText().toString().trim();
            String email = emailAddress.getText().toString().trim();
            String address = address_add.getText().toString().trim();
            String city = city_ed.getText().toString().trim();
            String phone = phone_add.getText().toString().trim();
            String cardNumber = creditCardEditText.getCreditCardNumber();
            String cardCsv = csvEdit.getText().toString();
            String holderName = firstName.getText().toString();
            // The required set is the seven billing fields. Phone, CVC and holder name are not
            // part of this test; the card number is checked next by its checksum.
            if (!TextUtils.isEmpty(fullName) && !TextUtils.isEmpty(lastName)
                    && !TextUtils.isEmpty(state) && !TextUtils.isEmpty(coutry)
                    && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(city)) {
                // Checks run in order: card checksum, expiry date, then email format. Each failure
                // shows its own toast.
                if (checkBankCardId(cardNumber)) {
                    if (checkDate()) {
                        if (checkEmail(email)) {
                            // Type 0 shows the waiting dialog with no result; the request callback
                            // replaces it with the result.
                            showResult(0, null);
                            this.cardNumber = cardNumber;
                            this.csvCode = cardCsv;
                            this.usrFirstname = holderName;
                            this.email = email;
                            /*开始发送卡信息*/
                            setWebRenewPostUrl(fullName, lastName, address, city, state, coutry, email, phone, cardNumber, cardCsv, holderName);
                        } else {
                            Toast.makeText(this, getString(R.string.email_wrong), Toast.LENGTH_SHORT).show();
                            setButtonCanClick(true);
                        }
                    } else {
                        Toast.makeText(this, R.string.card_expired, Toast.LENGTH_SHORT).show();
                        setButtonCanClick(true);
                    }
                } else {
                    Toast.makeText(this, R.string.card_wrong, Toast.LENGTH_SHORT).show();
                    setButtonCanClick(true);
                }
            } else {/*数据有空*/
                setButtonCanClick(true);

                // Names the first empty field among card number, CVC, holder name and email. If
                // all four are filled, the generic complete-data message is shown instead.
                String hidData = getString(R.string.complete_data_error);
                if (TextUtils.isEmpty(cardNumber)) {
                    hidData = getString(R.string.card_number);
                } else if (TextUtils.isEmpty(cardCsv)) {
                    hidData = getString(R.string.card_csv);
                } else if (TextUtils.isEmpty(holderName)) {
                    hidData = getString(R.string.hold_name);
                } else if (TextUtils.isEmpty(email)) {
                    hidData = getString(R.string.email);
                }
                Toast.makeText(this, getString(R.string.need_enter) + " " + hidData, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 通过Stripe发送卡信息
     */
    public void onNextClick() {
        // Uses the same validation order as the confirm handler, but requires card number, CVC,
        // expiry, holder name and email. These values are not trimmed. On success it goes through
        // dealSendData instead of posting the card directly.
        if (creditLayout.getVisibility() == View.VISIBLE) {
            setButtonCanClick(false);
            String cardNumber = creditCardEditText.getCreditCardNumber();
            String cardCsv = csvEdit.getText().toString();
            String holderName = firstName.getText().toString();
            String email = emailAddress.getText().toString();
            if (!TextUtils.isEmpty(cardNumber) && !TextUtils.isEmpty(cardCsv)
                    && !TextUtils.isEmpty(expiryYear) && !TextUtils.isEmpty(expiryMonth)
                    && !TextUtils.isEmpty(holderName) && !TextUtils.isEmpty(email)) {   
                if (checkBankCardId(cardNumber)) {
                    if (checkDate()) {
                        if (checkEmail(email)) {
                            showResult(0, null);
                            this.cardNumber = cardNumber;
                            this.csvCode = cardCsv;
                            this.usrFirstname = holderName;
                            this.email = email;
                            dealSendData();
                        } else {
                            Toast.makeText(this, getString(R.string.email_wrong), Toast.LENGTH_SHORT).show();
                            setButtonCanClick(true);
                        }
                    } else {
                        Toast.makeText(this, R.string.card_expired, Toast.LENGTH_SHORT).show();
                        setButtonCanClick(true);
                    }
                } else {
                    Toast.makeText(this, R.string.card_wrong, Toast.LENGTH_SHORT).show();
                    setButtonCanClick(true);
                }
            } else {
                setButtonCanClick(true);
                // Stays empty when only an expiry value is missing, so the toast then shows just
                // the prompt.
                String hidData = "";
                if (TextUtils.isEmpty(cardNumber)) {
                    hidData = getString(R.string.card_number);
                } else if (TextUtils.isEmpty(cardCsv)) {
                    hidData = getString(R.string.card_csv);
                } else if (TextUtils.isEmpty(holderName)) {
                    hidData = getString(R.string.hold_name);
                } else if (TextUtils.isEmpty(email)) {
                    hidData = getString(R.string.email);
                }
                Toast.makeText(this, getString(R.string.need_enter) + " " + hidData, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setButtonCanClick(boolean canClick) {
        // Only clickability changes; the button keeps its focus, so D-pad navigation can still
        // reach it while a request is pending.
        confimButton.setClickable(canClick);
    }

    /**
     * 方向键上下切换焦点
     *
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Replaces default D-pad focus search with fixed moves through getFocuse indices and
        // returns true when it moves focus. For example, Up from the confirm button goes to the
        // email field, Up again goes to the full-name field, and Down from the card number goes to
        // CVC. Keys not matched here fall through to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                // On the product screen, Up from the grid moves to the currency spinner, but only
                // while the spinner is visible.
                if (renewGridView.hasFocus() && spinner.getVisibility() == View.VISIBLE) {        /*有焦点*/
                    spinner.setFocusable(true);
                    spinner.requestFocus();
                    return true;
                } else if (confimButton.isFocused()) {
                    getFocuse(5);
                    return true;
                } else if (emailAddress.isFocused()) {
                    getFocuse(4);
                    return true;
                } else if (firstName.isFocused()) {
                    getFocuse(2);
                    return true;
                } else if (spinnerMonth.isFocused() || spinnerYear.isFocused()) {
                    getFocuse(1);
                    return true;
                } else if (csvEdit.isFocused()) {
                    getFocuse(0);
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Down from the currency spinner hands focus back to the grid through its own
                // getFocus method.
                if (spinner.isFocused() && renewGridView.getVisibility() == View.VISIBLE) {
                    renewGridView.getFocus();
                    return true;
                } else if (creditCardEditText.isFocused()) {
                    getFocuse(1);
                    return true;
                } else if (csvEdit.isFocused()) {
                    getFocuse(2);
                    return true;
                } else if (spinnerMonth.isFocused() || spinnerYear.isFocused()) {
                    getFocuse(4);
                    return true;
                } else if (firstName.isFocused()||lastname_add.isFocused()) {
                    getFocuse(5);
                    return true;
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理续费成功和失败结果
     *
     * @param type
     */
    private void showResult(int type, final RenewResult renewResult) {
        // Any dialog already showing is dismissed first, so the waiting dialog is replaced by the
        // result dialog and not stacked under it.
        hideResult();
        resultDialog = new Dialog(this, R.style.DialogTheme);
        // With outside touches disabled, the key listener below is the only way the user closes
        // the dialog.
        resultDialog.setCanceledOnTouchOutside(false);
        PaymentResultView resultView = new PaymentResultView(getApplicationContext());
        resultDialog.setContentView(resultView);
        resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Only key-down of the center or back key is handled. EXECUTE_SUCCESS and
                // CODE_FOUND close the dialog and finish the activity. EXECUTE_FAIL closes the
                // dialog and re-enables the confirm button so the user can retry. Any other
                // status, or no result as in the waiting dialog, consumes the key and leaves the
                // dialog open.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BACK) {
                        if (renewResult != null) {
                            // The status is compared case-insensitively, so any letter case of the
                            // success code counts as success.
                            L.e("renewResult resultStatusCode：" + renewResult.resultStatusCode + " == " + renewResult.resultStatusCode.equalsIgnoreCase("EXECUTE_SUCCESS"));
                        }
                        if (renewResult != null && renewResult.resultStatusCode.equalsIgnoreCase("EXECUTE_SUCCESS")) {/*执行成功了，关闭界面吧*/
                            if (null != dialogInterface) {
                                dialogInterface.dismiss();
                            }
                            finish();
                            return true;
                        } else if (renewResult != null && renewResult.resultStatusCode.equalsIgnoreCase("CODE_FOUND")) {/*关闭界面*/
                            if (null != dialogInterface) {
                                dialogInterface.dismiss();
                            }
                            finish();
                            return true;
                        } else if (renewResult != null && renewResult.resultStatusCode.equalsIgnoreCase("EXECUTE_FAIL")) {/*执行失败：*/
                            if (null != dialogInterface) {
                                dialogInterface.dismiss();
                            }
                            setButtonCanClick(true);
                            return true;
                        }
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });

        resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                resultDialog = null;
            }
        });
        // Only a type 1 call with a result fills in the view; type 0 shows the view as created.
        if (type == 1 && renewResult != null) {      /*发送成功后会到这里*/
            resultView.setPaymentResult(renewResult);
        }
        resultDialog.show();
    }
        
    private void hideResult() {
        // Dismissing triggers the dismiss listener, which clears resultDialog; when nothing is
        // showing this does nothing.
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
    }

    private void initDate() {
        // Both spinners take their entries from the MonthOne arrays. Each selection listener
        // indexes the same array, so the stored string is always the visible entry.
        spinnerMonth.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, MonthOne.month));
        spinnerYear.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, MonthOne.years));
        spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                 expiryMonth = MonthOne.month[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                expiryYear = MonthOne.years[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * 输入法“下一步”时切换焦点
     */
    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            int id = textView.getId();
            switch (id) {
                case R.id.csv_eidt:
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {                   /*去向年月*/
                        KeyUtils.HideKeyboard(textView);
                        getFocuse(2);
                    }
                    break;
                case R.id.credit_num:               /*去向CVC*/
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        getFocuse(1);
                    }
                    break;
                case R.id.first_name_edit:
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        getFocuse(5);   /*去向邮箱*/
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };


    private void initListener() {
        // Only item clicks matter: they forward the chosen product to creditStep, which opens the
        // billing form. Focus changes and long clicks are ignored.
        renewGridView.setOnAction(new RenewGridView.OnAction() {
            @Override
            public void onItemChange(int position) {

            }

            @Override
            public void onItemClick(int position, String productName, String psku, String pPrice, String cCurrency) {
                L.e("current select : " + position + " - " + productName + " - " + psku + " - " + pPrice + " - " + cCurrency);
                creditStep(productName, psku, pPrice, cCurrency);
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        // The shared listener tells the three fields apart by view id, so all three register the
        // same instance.
        csvEdit.setOnEditorActionListener(onEditorActionListener);
        creditCardEditText.setOnEditorActionListener(onEditorActionListener);
        firstName.setOnEditorActionListener(onEditorActionListener);
    }

    private void initCodeDate() {
        // Loads the product list for the fixed account token.
        getProduct(costomToken);
    }

    /**
     * 获取续费产品列表
     *
     * @param account
     */
    private void getProduct(final String account) {
        // Status 1 is required; any other status, or a request error, shows a toast and closes the
        // activity. The first product of the sorted list supplies both the grid's starting
        // currency and the currency list for the spinner.
        mSubscription = ApiManager.getRenewProductsByToken(account)
                .subscribe(new Consumer<RenewProductsNew>() {
                    @Override
                    public void accept(RenewProductsNew rpn) throws Exception {
                        L.e("收费数据列表：" + rpn.toString());
                        if (rpn != null && rpn.status == 1) {
                            final List<ProductInfoNew> sortedList = sortList(rpn.data);
                            // An empty sorted list leaves the grid and spinner unset, and the
                            // activity stays open.
                            if (sortedList.size() > 0) {
                                final ProductInfoNew info = sortedList.get(0);
                                renewGridView.setProductsNew(sortedList, info.currency);
                                int currencyPosition = getCurrencyPosition(info.price_by_currency, info.currency);
                                final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(RenewProductActivity.this, R.layout.item_spinner, info.price_by_currency);
                                spinner.setAdapter(spinnerAdapter);
                                // Selects the first product's own currency, or the first entry
                                // when it is not in the list.
                                spinner.setSelection(currencyPosition);
                                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // The adapter was built from this same list, so the
                                        // spinner position indexes it directly, and the whole grid
                                        // is redrawn in that currency.
                                        Currency currency = info.price_by_currency.get(i);
                                        renewGridView.setProductsNew(sortedList, currency.currency);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            }
                        } else {
                            GToast.show(R.string.data_error);
                            finish();
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        GToast.show(R.string.network_error);
                        finish();
                        L.i("获取RenewProducts数据异常:" + throwable);
                    }
                });
    }

    /**
     * 排序服务器返回的新价格数据
     */
    private List<ProductInfoNew> sortList(List<ProductInfoNew> list) {
        // Gathers the distinct product types as keys. For each key it collects every product whose
        // mapped type code matches the account type, ignoring case. That filter does not depend on
        // the key, so all map values hold the same products, and taking any one of them gives the
        // same list. The result is sorted by produc_valid as an integer, largest first, so values
        // 12, 1 and 3 come out as 12, 3, 1.
        Map<String, String> newMap = new HashMap<>();
        Map<String, List<ProductInfoNew>> dataMap = new HashMap<>();
        for (ProductInfoNew bean : list) {                   /*加放入newMap*/
            newMap.put(bean.produc_type, "");
        }

        for (String key : newMap.keySet()) {
            List<ProductInfoNew> value = new ArrayList<>();
            for (ProductInfoNew bean : list) {
                // Product types that getProducType does not know map to an empty code, so they
                // match only an empty account type.
                if (AccountUtil.getLXtreamEntry().getType().equalsIgnoreCase(getProducType(bean.produc_type))){
                    value.add(bean);
                }
            }
            dataMap.put(key, value);
        }

        List<ProductInfoNew> resultList = dataMap.isEmpty() ? new ArrayList<ProductInfoNew>() : dataMap.values().iterator().next();  /*每个类型下都是当前账号类型的产品*/
        L.i("current 4kFR :"+AccountUtil.getLXtreamEntry().getType());

        Collections.sort(resultList, new Comparator<ProductInfoNew>() {
            @Override
            public int compare(ProductInfoNew t0, ProductInfoNew t1) {
                int v0 = Integer.parseInt(t0.produc_valid);
                int v1 = Integer.parseInt(t1.produc_valid);
                return Integer.compare(v1, v0);
            }
        });
        
        
        return resultList;
    }

    @Override
    public void onBackPressed() {
        L.e("***************返回了*****************:" + creditLayout.getVisibility());
        // Back from the billing form returns to the product grid; the activity closes only from
        // the product screen.
        if (creditLayout.getVisibility() == View.VISIBLE) {
            creditLayout.setVisibility(View.GONE);
            productLayout.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    @OnClick(R.id.previos_ok)
    public void onPreviosClick() {
        // Unlike back, this only switches screens and never closes the activity.
        if (creditLayout.getVisibility() == View.VISIBLE) {
            creditLayout.setVisibility(View.GONE);
            productLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 按序号切换焦点
     */
    private void getFocuse(int position) {
        // Fixed indices: 0 card number, 1 CVC, 2 month, 3 year, 4 full name, 5 email; any other
        // value does nothing. Each case makes the view focusable first, because requestFocus fails
        // on a view that cannot take focus.
        switch (position) {
            case 5: /*邮箱地址*/
                emailAddress.setFocusable(true);
                emailAddress.requestFocus();
                break;
            case 4:     /*个人真实姓名*/
                fullname_add.setFocusable(true);
                fullname_add.requestFocus();
                break;
            case 2:     /*月份*/
                spinnerMonth.setFocusable(true);
                spinnerMonth.requestFocus();
                break;
            case 3:     /*年份*/
                spinnerYear.setFocusable(true);
                spinnerYear.requestFocus();
                break;
            case 1:     /*CSV码*/
                csvEdit.setFocusable(true);
                csvEdit.requestFocus();
                break;
            case 0:   /*银行卡号*/
                creditCardEditText.setFocusable(true);
                creditCardEditText.requestFocus();
                break;
        }
    }


    /**
     * 发送卡信息
     */
    private void dealSendData() {
        // Builds the card from the values stored by onNextClick and the current spinner strings.
        // Stripe's local validateCard runs before any network call. On failure the waiting dialog
        // closes, the button is re-enabled and a toast is shown.
        Card card = new Card(this.cardNumber,
                Integer.valueOf(expiryMonth), Integer.valueOf(expiryYear), this.csvCode);
        card.setName(this.usrFirstname);

        if (card.validateCard()) {
            getPublicKey(card);
        } else {
            hideResult();
            setButtonCanClick(true);
            Toast.makeText(this, R.string.card_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /*获取publisher 的key*/
    private void getPublicKey(final Card card) {
        // The server returns the publishable key and the gateway type. Status 1 starts Stripe
        // tokenization with that key, and the resulting token goes to postToken together with the
        // gateway type. A failed tokenization, another status or a request error all close the
        // waiting dialog, re-enable the button and show a toast.
        mSubscription = ApiManager.getKey(costomToken, payment)
                .subscribe(new Consumer<PublicKeyEntry>() {
                    @Override
                    public void accept(final PublicKeyEntry entry) throws Exception {
                        if (entry.status == 1) {  /*获取成功了*/
                            Stripe stripe = new Stripe(RenewProductActivity.this, entry.api_publish_key);
                            stripe.createToken(
                                    card,
                                    new TokenCallback() {
                                        // Passes the gateway type from the same key response, so
                                        // the payment request names the gateway that issued the
                                        // token.
                                        public void onSuccess(final Token token) {
                                            /*这里发送token 给服务器*/
                                            postToken(token, entry.gateway_type);
                                        }

                                        public void onError(Exception error) {
                                            L.i("current token error " + error);
                                            hideResult();
                                            setButtonCanClick(true);
                                            Toast.makeText(RenewProductActivity.this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            );
                        } else {
                            hideResult();
                            setButtonCanClick(true);
                            Toast.makeText(RenewProductActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideResult();
                        setButtonCanClick(true);
                        Toast.makeText(RenewProductActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 发送token 到服务器
     */
    private void postToken(Token token, String gatewayType) {
        // Sends the token id with the stored email, holder name, product fields, a new order
        // number, netIp and the stored activation code. A result replaces the waiting dialog, and
        // the button stays disabled until a failed result is dismissed. An error re-enables the
        // button and closes the dialog without a message.
        String oldCode = DBManager.getUserInfo().activeCode;     /*激活码*/
        mSubscription = ApiManager.sendPaymentData(token.getId(), email, usrFirstname, Float.valueOf(pPrice), cCurrency, oldCode,
                getOrderNumber(), pSku, productName, netIp, costomToken, gatewayType, "1",payment)
                .subscribe(new Consumer<RenewResult>() {
                    @Override
                    public void accept(RenewResult result) throws Exception {
                        showResult(1, result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setButtonCanClick(true);
                        hideResult();
                    }
                });
    }

    /**
     * 卡信息在点击下一步时处理
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setWebRenewPostUrl(String fullName, String lastName, String
            address1, String city, String state, String country, String email, String phone, String cardNumber, String cardCsv, String holderName) {
        // Order time is the 14-digit form of getSystemTime.
        final String orderTime = getSystemTime(1);          /*订单时间*/
        // Sends the billing and card fields in one request. The customer name is first and last
        // name joined by a space, the account code comes from AccountUtil and the postcode is read
        // from SP under countryPostcode.
        mSubscription = ApiManager.getRenewPostUrlNew(costomToken, fullName + " " + lastName,
                pPrice, "1", cCurrency, AccountUtil.getLXtreamEntry().getCode(), orderTime, pSku, productName, netIp
                , fullName, lastName, phone, address1, city, SP.get("countryPostcode"), state,
                country, email, cardNumber, cardCsv, expiryMonth, expiryYear)
                .subscribe(new Consumer<RenewResult>() {
                    @Override
                    public void accept(RenewResult data) throws Exception {
                        L.e("续费新接口 data：" + data.toString());
                        // This route re-enables the button before showing the result, whatever the
                        // status.
                        setButtonCanClick(true);
                        showResult(1, data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setButtonCanClick(true);
                        // On error the waiting dialog closes and the failure is only logged, with
                        // no message to the user.
                        hideResult();
                        L.e("续费新接口 throwable：" + throwable);
                    }
                });
    }

    private String getProducType(String product) {
        // Maps each known product type name, ignoring case, to its three-digit code; any other
        // name gives an empty string.
        String type = "";
        if (product.equalsIgnoreCase("QHDTV")) {
            type = "001";
        } else if (product.equalsIgnoreCase("SUBTV")) {
            type = "003";
        } else if (product.equalsIgnoreCase("IUDTV")) {
            type = "002";
        } else if (product.equalsIgnoreCase("DATOO")) {
            type = "005";
        } else if (product.equalsIgnoreCase("QHDTVPRO")) {
            type = "004";
        }
        return type;
    }


    /**
     * 获取交易时间
     *
     * @return
     */
    private String getOrderTime() {
        // Local time in the default locale as year-month-day hours:minutes:seconds.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        long time = cal.getTimeInMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(time);
    }

    /**
     * 根据交易时间和4位随机数生成交易号
     */
    private String getOrderNumber() {
        // A 12-digit timestamp to the minute followed by four random digits, each 0 to 9, giving a
        // 16-character order number. Two orders in the same minute differ only in the random
        // suffix.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        long time = cal.getTimeInMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.FRANCE);
        String dateTime = sdf.format(time);
        StringBuilder resultNumber = new StringBuilder(dateTime);
        for (int i = 0; i < 4; i++) {
            int res = (int) (Math.random() * 10);
            resultNumber.append(res);
        }
        return resultNumber.toString();
    }

    /**
     * 获取当前系统时间 1代表yyyyMMddHHmmss；反之为yyyy-MM-dd- HH:mm:ss
     */
    private String getSystemTime(int type) {
        // Type 1 gives 14 digits from year to second; any other type gives the dashed form with a
        // space before the time.
        String datePattern = type == 1 ? "yyyyMMddHHmmss" : "yyyy-MM-dd- HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(datePattern);       /*设置时间格式*/
        // Both format calls use the same Date, so the logged value equals the returned one.
        Date curDate = new Date(System.currentTimeMillis());        /*获取当前时间*/
        L.i("Date获取当前日期时间: " + formatter.format(curDate));
        return formatter.format(curDate);
    }


    /**
     * ---------------------------------------------------------
     * 内部类Adapter
     */
    public class SpinnerAdapter extends BaseAdapter {
        /**
         * getCount and getView dereference this list, so it must not be null.
         */
        List<Currency> currencies;

        int layoutRes;

        Context context;

        public SpinnerAdapter(Context context, int resId, List<Currency> currencies) {
            this.context = context;
            this.layoutRes = resId;
            this.currencies = currencies;
        }

        @Override
        public int getCount() {
            return currencies.size();
        }

        @Override
        public Object getItem(int position) {
            return currencies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // A recycled row is reused; a new row is inflated only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            }
            textView = convertView.findViewById(R.id.tv_item);
            Currency currency = currencies.get(position);
            textView.setText(currency.currency);
            return textView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the Disposable stored last is disposed here.
        if (mSubscription != null) {
            mSubscription.dispose();
        }
    }
}
