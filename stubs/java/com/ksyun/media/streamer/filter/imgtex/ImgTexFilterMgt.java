// Stand-in for the KSY live streamer SDK's filter manager (com.ksyun.media.streamer.filter.imgtex):
// setFilter replaces the filter chain with one built-in filter, getFilter returns the chain. The
// stand-in's filters never fail, so no error is ever reported to the error listener.
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

import java.util.ArrayList;
import java.util.List;

public class ImgTexFilterMgt {
    private final List<ImgFilterBase> mFilters = new ArrayList<>();

    public void setFilter(GLRender glRender, int type) {
        mFilters.clear();
        mFilters.add(new ImgTexFilterBase());
    }

    public List<ImgFilterBase> getFilter() {
        return new ArrayList<>(mFilters);
    }

    public void setOnErrorListener(ImgFilterBase.OnErrorListener listener) {
    }
}
