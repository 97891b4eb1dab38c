/*
 * Binds each VideoChannel's name into item_channel's text view; the channel index is not
 * displayed. The data list is handed to BaseQuickAdapter as given.
 */
package com.cymeto.data_lib.widget.funcation;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cymeto.data_lib.R;
import com.cymeto.data_lib.bean.VideoChannel;

import java.util.List;

/**
 * The live video's channel list (通道1…通道8).
 */
public class ChannelAdapter extends BaseQuickAdapter<VideoChannel, BaseViewHolder> {

    public ChannelAdapter(List<VideoChannel> data) {
        super(R.layout.item_channel, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, VideoChannel item) {
        holder.setText(R.id.channel_name_tv, item.getName());
    }
}
