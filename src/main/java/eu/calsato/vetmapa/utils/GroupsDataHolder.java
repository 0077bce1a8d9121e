/*
 * A lazily created shared holder that hands one list of layer groups from setData to the next
 * getData call.
 */
package eu.calsato.vetmapa.utils;

import eu.calsato.vetmapa.entity.LayerGroup;

import java.util.ArrayList;

public class GroupsDataHolder {

    public static GroupsDataHolder sInstance = null;

    private ArrayList<LayerGroup> mLayerList;

    public static GroupsDataHolder getInstance(){
        if(sInstance == null){
            sInstance = new GroupsDataHolder();
        }
        return sInstance;
    }

    public void setData(ArrayList<LayerGroup> data){
        mLayerList = data;
    }

    public ArrayList<LayerGroup> getData(){
        ArrayList<LayerGroup> result = mLayerList;
        // The reference is cleared on read, so a second getData returns null until setData runs
        // again.
        mLayerList = null;
        return result;
    }



}
