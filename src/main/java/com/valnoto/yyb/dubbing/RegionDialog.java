/*
 * A bottom-anchored dialog fragment with three cascading NumberPickers for province, city and
 * county, filled from a RegionDatabase. initView loads the provinces and preselects the one whose
 * code matches the provinceCode argument. onProvinceSelected then loads that province's cities,
 * and updateCountyPicker loads the chosen city's counties, each preselecting the entry whose code
 * matches the passed-in code. Turning a picker reruns the chain below it, which keeps the cities
 * and counties lists in step with what is shown. Save reports the selection through
 * RegionSelectListener in province, city, county order, and both buttons close the dialog.
 */
package com.valnoto.yyb.dubbing;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseDialogFragment;
import com.valnoto.yyb.framework.utils.region.RegionDatabase;
import com.valnoto.yyb.framework.utils.region.RegionItem;

import java.util.List;

public class RegionDialog extends BaseDialogFragment {
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker countyPicker;

    private RegionDatabase regionRepository;
    /**
     * The lists currently behind each picker; onClick turns each picker's value into an index into
     * these.
     */
    List<RegionItem> provinces;
    List<RegionItem> cities;
    List<RegionItem> counties;

    /**
     * Codes to preselect, read from the arguments. They are never changed, so switching back to
     * the original province restores the original city and county.
     */
    private String provinceCode;
    private String cityCode;
    private String countyCode;

    private RegionSelectListener selectListener;

    @Override
    protected int getLayoutId() {
        return R.layout.region_dialog;
    }

    @Override
    protected void initView(View view) {
        provincePicker = (NumberPicker) findView(R.id.region_province);
        cityPicker = (NumberPicker) findView(R.id.region_city);
        countyPicker = (NumberPicker) findView(R.id.region_county);

        findView(R.id.region_cancel).setOnClickListener(this);
        findView(R.id.region_save).setOnClickListener(this);

        // An empty or missing province code falls back to a fixed default code.
        provinceCode = getArguments().getString("provinceCode");
        if (TextUtils.isEmpty(provinceCode))
            provinceCode = "430000";
        cityCode = getArguments().getString("cityCode");
        countyCode = getArguments().getString("countyCode");

        // Blocking descendant focus keeps each picker's inner text field from taking focus, so
        // values change only by scrolling.
        provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        countyPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        provincePicker.setMinValue(0);
        cityPicker.setMinValue(0);
        countyPicker.setMinValue(0);
        provincePicker.setWrapSelectorWheel(false);
        cityPicker.setWrapSelectorWheel(false);
        countyPicker.setWrapSelectorWheel(false);

        regionRepository = new RegionDatabase(activity);
        provinces = regionRepository.getProvinces();
        String[] data = new String[provinces.size()];
        int initP = 0;
        // If no code matches, index 0 stays selected; with duplicate codes the last match wins.
        for (int i = 0; i < provinces.size(); i++) {
            if (provinces.get(i).getCode().equals(provinceCode))
                initP = i;
            data[i] = provinces.get(i).getName();
        }
        // Displayed values are cleared before the maximum is set because NumberPicker rejects a
        // maximum that the current displayed array is too short to cover.
        provincePicker.setDisplayedValues(null);
        provincePicker.setMaxValue(data.length - 1);
        provincePicker.setDisplayedValues(data);
        provincePicker.setValue(initP);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onProvinceSelected(newVal);
            }
        });

        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateCountyPicker(newVal);
            }
        });

        // The cascade is run once by hand because setValue does not fire the change listener.
        onProvinceSelected(initP);
    }

    private void onProvinceSelected(int index) {
        // Clearing first lets the maximum change safely. When the province has no cities the
        // method returns early, leaving cities empty, which onClick treats as no city and no
        // county.
        cityPicker.setDisplayedValues(null);
        cities = regionRepository.getCities(provinces.get(index).getCode());

        if (cities.size() == 0)
            return;

        String[] data = new String[cities.size()];
        int initC = 0;
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getCode().equals(cityCode))
                initC = i;
            data[i] = cities.get(i).getName();
        }
        cityPicker.setMaxValue(data.length - 1);
        cityPicker.setDisplayedValues(data);
        cityPicker.setValue(initC);

        updateCountyPicker(initC);
    }

    private void updateCountyPicker(int index) {
        countyPicker.setDisplayedValues(null);
        // Reads the cities list from the latest onProvinceSelected, so the index must come from
        // the city picker showing that same list.
        counties = regionRepository.getCounties(cities.get(index).getCode());

        // On an empty result counties stays empty, and onClick then reports no county.
        if (counties.size() == 0)
            return;

        String[] data = new String[counties.size()];
        int initC = 0;
        for (int i = 0; i < counties.size(); i++) {
            if (counties.get(i).getCode().equals(countyCode))
                initC = i;
            data[i] = counties.get(i).getName();
        }
        countyPicker.setMaxValue(data.length - 1);
        countyPicker.setDisplayedValues(data);
        countyPicker.setValue(initC);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window is anchored to the bottom of the screen and stretched to full width.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        return dialog;
    }

    @Override
    public void resizeDialog() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onResumeVisible() {

    }

    @Override
    protected void onHidden() {

    }

    @Override
    protected void release() {

    }

    @Override
    public int getAnimStyle() {
        return R.style.dialogUpDownAnim;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.region_save:
                RegionItem province = provinces.get(provincePicker.getValue());
                // A missing city forces a missing county, and missing entries reach the listener
                // as empty strings rather than null.
                RegionItem city = cities.isEmpty() ? null : cities.get(cityPicker.getValue());
                RegionItem county = (city == null || counties.isEmpty()) ? null : counties.get(countyPicker.getValue());
                if (selectListener != null) {
                    selectListener.onProvinceChosen(province.getCode(), province.getName());
                    selectListener.onCityChosen(city == null ? "" : city.getCode(), city == null ? "" : city.getName());
                    selectListener.onCountyChosen(county == null ? "" : county.getCode(), county == null ? "" : county.getName());
                }
                // Closes the dialog whether or not a listener was set.
                dismissSelf();
                break;
            case R.id.region_cancel:
                dismissSelf();
                break;
            default:
                break;
        }
    }

    public interface RegionSelectListener {
        void onProvinceChosen(String code, String name);
        void onCityChosen(String code, String name);
        void onCountyChosen(String code, String name);
    }

    /**
     * The codes travel in the arguments Bundle that initView reads, while the listener is set
     * directly on this instance's field.
     */
    public static void show(Activity activity, String provinceCode, String cityCode, String countyCode, RegionSelectListener listener) {
        RegionDialog dialog = new RegionDialog();
        dialog.selectListener = listener;
        Bundle arg = new Bundle();
        arg.putString("provinceCode", provinceCode);
        arg.putString("cityCode", cityCode);
        arg.putString("countyCode", countyCode);
        dialog.setArguments(arg);
        dialog.showFragment(activity, dialog);
    }
}
