/*
 * Shows a blurred-background dialog for sharing a live stream, with a QR code and an address field
 * for either the watch or the RTMP address, plus copy and back actions. newInstance stores the
 * blur settings and both addresses in the arguments, and onAttach reads them into fields. The blur
 * getters hand those values to SupportBlurDialogFragment, and onCreateDialog inflates the layout
 * and calls initUI. initUI finds the views and wires clicks, and initInsta360View shows the watch
 * address first and swaps the QR code as the two check boxes toggle.
 */
package com.melsatra.insta360air.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.apiresult.live.GetInsta360LiveInfoResultData;
import com.melsatra.insta360air.util.QRUtil;

import fr.tvbarthel.lib.blurdialogfragment.SupportBlurDialogFragment;

public class LiveInfoFragment extends SupportBlurDialogFragment {
    /**
     * Argument keys: newInstance writes each one and onAttach reads it back, so every pair must
     * stay in step.
     */
    private static final String BUNDLE_KEY_BLUR_RADIUS = "bundle_key_blur_radius";
    private static final String BUNDLE_KEY_DOWN_SCALE_FACTOR = "bundle_key_down_scale_factor";
    private static final String BUNDLE_KEY_DIMMING = "bundle_key_dimming_effect";
    private static final String BUNDLE_KEY_DEBUG = "bundle_key_debug_effect";
    private static final String BUNDLE_KEY_BLURRED_ACTION_BAR = "bundle_key_blurred_action_bar";
    private static final String BUNDLE_KEY_USE_RENDERSCRIPT = "bundle_key_use_renderscript";
    private static final String BUNDLE_KEY_WATCH = "bundle_key_watch";
    private static final String BUNDLE_KEY_RTMP = "bundle_key_rtmp";
    @Bind(R.id.live_iv_back)
    ImageView liveIvBack;
    @Bind(R.id.http_type)
    CheckBox httpType;
    @Bind(R.id.rtmp_type)
    CheckBox rtmpType;
    @Bind(R.id.qr_iv)
    ImageView qrIv;
    @Bind(R.id.invitation_et)
    EditText invitationEt;
    @Bind(R.id.copy_btn)
    ImageView copyBtn;
    @Bind(R.id.share_btn)
    ImageView shareBtn;
    @Bind(R.id.live_type_layout)
    LinearLayout liveTypeLayout;
    @Bind(R.id.live_choose_tv)
    TextView liveChooseTv;
    @Bind(R.id.address_edit)
    LinearLayout addressEdit;
    private String TAG = LiveInfoFragment.class.getName();
    private boolean mDebug;
    private boolean mDimming;
    private boolean mBlurredActionBar;
    private int mRadius;
    private float mDownScaleFactor;
    private OnClickListener mOnClickListener;
    private boolean mUseRenderScript;
    private String mWatch;
    private String mRtmp;
    /**
     * Static, so each newInstance call replaces it for every instance; the addresses the dialog
     * shows come from the arguments instead.
     */
    private static GetInsta360LiveInfoResultData mliveInfo;

    /**
     * The blur settings go into the arguments so they can be read back in onAttach; liveInfo is
     * kept in the static field and its addresses in the arguments.
     */
    public static LiveInfoFragment newInstance(int radius, float downScaleFactor, boolean dimming, boolean debug,
                                               boolean blurredActionBar, boolean useRenderScript, GetInsta360LiveInfoResultData liveInfo) {
        LiveInfoFragment fragment = new LiveInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_BLUR_RADIUS, radius);
        bundle.putFloat(BUNDLE_KEY_DOWN_SCALE_FACTOR, downScaleFactor);
        bundle.putBoolean(BUNDLE_KEY_DIMMING, dimming);
        bundle.putBoolean(BUNDLE_KEY_DEBUG, debug);
        bundle.putBoolean(BUNDLE_KEY_BLURRED_ACTION_BAR, blurredActionBar);
        bundle.putBoolean(BUNDLE_KEY_USE_RENDERSCRIPT, useRenderScript);
        // liveInfo must be non-null; its watch and rtmp strings are copied into the arguments
        // here.
        bundle.putString(BUNDLE_KEY_WATCH, liveInfo.watch);
        bundle.putString(BUNDLE_KEY_RTMP, liveInfo.rtmp);
        mliveInfo = liveInfo;
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * Arguments are read here, before onCreateDialog runs, so the blur getters and
     * initInsta360View see them. A fragment not built by newInstance has no bundle, and the first
     * read would fail.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final Bundle bundle = getArguments();
        mRadius = bundle.getInt(BUNDLE_KEY_BLUR_RADIUS);
        mDownScaleFactor = bundle.getFloat(BUNDLE_KEY_DOWN_SCALE_FACTOR);
        mDimming = bundle.getBoolean(BUNDLE_KEY_DIMMING);
        mDebug = bundle.getBoolean(BUNDLE_KEY_DEBUG);
        mBlurredActionBar = bundle.getBoolean(BUNDLE_KEY_BLURRED_ACTION_BAR);
        mUseRenderScript = bundle.getBoolean(BUNDLE_KEY_USE_RENDERSCRIPT);
        mWatch = bundle.getString(BUNDLE_KEY_WATCH);
        mRtmp = bundle.getString(BUNDLE_KEY_RTMP);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.i("ShareActivity2", "onCreateDialog: ---------");
        // A plain Dialog with the translucent style, so the blurred activity shows around the
        // content.
        mDialog = new Dialog(getActivity(), R.style.activity_translucent);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the public mDialog reference on dismiss, so callers that check it see
                // null once the dialog is gone.
                LiveInfoFragment.this.mDialog = null;
            }
        });
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_liveinfo, null);
        ButterKnife.bind(contentView);

        // initUI runs on the content view before setContentView, since it needs only the view tree
        // and the fields.
        initUI(contentView);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(contentView);
        return mDialog;
    }

    /**
     * Holds the dialog from onCreateDialog until dismissal, and is null outside that span.
     */
    public Dialog mDialog;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    /**
     * These getters return the values copied from the arguments in onAttach; the blur superclass
     * reads them to render the background.
     */
    @Override
    protected boolean isDebugEnable() {
        return mDebug;
    }


    @Override
    protected boolean isDimmingEnable() {
        return mDimming;
    }


    @Override
    protected boolean isActionBarBlurred() {
        return mBlurredActionBar;
    }

    @Override
    protected float getDownScaleFactor() {
        return mDownScaleFactor;
    }

    @Override
    protected int getBlurRadius() {
        return mRadius;
    }


    @Override
    protected boolean isRenderScriptEnable() {
        return mUseRenderScript;
    }

    /**
     * Pixel side of the square QR bitmap, set in initInsta360View before the first setQRcode call.
     */
    private int qrWidth;

    private void initUI(View view) {
        // Each field is assigned from the content view here, and the listeners and QR code below
        // rely on these assignments.
        liveIvBack = (ImageView) view.findViewById(R.id.live_iv_back);
        httpType = (CheckBox) view.findViewById(R.id.http_type);
        rtmpType = (CheckBox) view.findViewById(R.id.rtmp_type);
        qrIv = (ImageView) view.findViewById(R.id.qr_iv);
        invitationEt = (EditText) view.findViewById(R.id.invitation_et);
        copyBtn = (ImageView) view.findViewById(R.id.copy_btn);
        shareBtn = (ImageView) view.findViewById(R.id.share_btn);
        liveTypeLayout = (LinearLayout) view.findViewById(R.id.live_type_layout);
        liveChooseTv = (TextView) view.findViewById(R.id.live_choose_tv);
        addressEdit = (LinearLayout) view.findViewById(R.id.address_edit);

        liveIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyPath();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        initInsta360View();
    }

    /**
     * Insta360 Type
     */
    private void initInsta360View() {
        // Converts 200 dp to pixels: at a density of 3.0 it gives 600, so the QR bitmap is
        // 600×600.
        qrWidth = dip2px(getContext(), 200);
        // The addresses are read from the arguments, so they survive recreation.
        invitationEt.setText(mWatch);
        // Starts on the watch address; setQRcode sets the same text again and draws its QR code.
        setQRcode(mWatch);

        // The two boxes act as a pair: checking one unchecks the other, whose listener then sees
        // false and does nothing, so no loop forms. Unchecking a box directly leaves the current
        // address and QR code in place.
        httpType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rtmpType.setChecked(false);
                    setQRcode(mWatch);
                }

            }
        });
        rtmpType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    httpType.setChecked(false);
                    setQRcode(mRtmp);
                }
            }
        });
    }

    /**
     * Keeps the text field and the QR image showing the same address, with QRUtil rendering it at
     * qrWidth on each side.
     */
    private void setQRcode(String path) {
        invitationEt.setText(path);
        qrIv.setImageBitmap(QRUtil.createQRImage(path, qrWidth, qrWidth));
    }

    /**
     * android
     */
    private void initOtherView() {
        invitationEt.setEnabled(true);
        invitationEt.setText("rtmp://");
        invitationEt.setSelection(invitationEt.getText().length());
        liveTypeLayout.setVisibility(View.INVISIBLE);
        copyBtn.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);
    }

    //复制到剪切板
    private void copyPath() {
        // Copies whatever the field shows at the moment of the tap, which follows the check box
        // chosen last.
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setText(invitationEt.getText());
        Toast.makeText(getContext(), R.string.copyed, Toast.LENGTH_SHORT).show();
    }

    private int dip2px(Context context, float dpValue) {
        // applyDimension scales by the display density and the cast truncates: 200 dp at density
        // 2.625 gives 525.0, which becomes 525 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Sure and cancel callbacks that a caller can register through setOnClickListener.
     */
    public interface OnClickListener {
        public void onSureClick();

        public void onCancelClick();
    }

}
