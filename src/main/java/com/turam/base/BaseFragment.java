/*
 * Fragment counterpart of BaseActivity. onCreateView inflates getLayoutId into mRootView.
 * onViewCreated creates the view model by the same generic-argument lookup, attaches it to the
 * fragment lifecycle, optionally registers with EventBus and binds the loading dialog to the view
 * lifecycle. It then runs initView, initData and addListener in that order. onDestroyView
 * unregisters from EventBus.
 */
package com.turam.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment<VM extends BaseViewModel> extends Fragment implements View.OnClickListener {
    protected View mRootView;
    protected VM viewModel;
    protected boolean isLoadUrl, isLoadSuccess;
    /**
     * Shows the host's error dialog only when the page has not loaded, the fragment is marked
     * visible to the user, and the host extends BaseActivity.
     */
    protected Runnable loadResult = () -> {
        if (!isLoadSuccess && getUserVisibleHint() && getActivity() instanceof BaseActivity) ((BaseActivity<?>) getActivity()).startError();
    };

    protected abstract Integer getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void addListener();

    protected abstract void onViewClick(View v);

    public Boolean useEventBus() {
        return false;
    }

    public void loadH5() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment rather than its activity, so each fragment gets its own view
        // model instance.
        viewModel = new ViewModelProvider(this).get(BaseActivity.vmClass(getClass()));
        getLifecycle().addObserver(viewModel);
        if (useEventBus()) EventBus.getDefault().register(this);
        // Tied to the view lifecycle, so the dialog observer stops when the view is destroyed
        // while viewModel lives on with the fragment.
        BaseActivity.bindDialog(getViewLifecycleOwner(), requireContext(), viewModel.dialogVM);
        initView();
        initData();
        addListener();
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onViewCreated, so a fragment whose view is recreated
        // registers again without a duplicate.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }
}
