/*
 * Shows the voice home screen and hands every bound click to the DDS agent as an avatar tap, which
 * starts a dialogue.
 */
package com.alnevex.bleaudio.mainview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.aispeech.dui.dds.DDS;
import com.aispeech.dui.dds.exceptions.DDSNotInitCompleteException;
import com.alnevex.bleaudio.R;

/**
 * 语音主页：标题和四个示例问题，点标题或第一个问题开始语音对话。
 * 视图由已提交的 VoiceMainFragment_ViewBinding 绑定，所以这里没有 ButterKnife 注解
 */
public class VoiceMainFragment extends BaseFragment {

    TextView tvVoiceTitle;
    TextView tvQuestion1;
    TextView tvQuestion2;
    TextView tvQuestion3;
    TextView tvQuestion4;
    Unbinder unbinder;

    public static VoiceMainFragment newInstance() {
        return new VoiceMainFragment();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_voice_main, null);
        // The unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * The clicked view is not inspected, so every bound control does the same thing. If DDS has
     * not finished initialising, the exception is only printed and no dialogue starts.
     */
    void onViewClicked(View view) {
        try {
            DDS.getInstance().getAgent().avatarClick();
        } catch (DDSNotInitCompleteException e) {
            e.printStackTrace();
        }
    }
}
