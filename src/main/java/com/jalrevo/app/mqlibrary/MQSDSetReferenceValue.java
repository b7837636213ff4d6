/*
 * Sets a reference value by passing this object, the double reference, the context and two fixed
 * numbers to Utils.rL, returning its result unboxed to int.
 */
package com.jalrevo.app.mqlibrary;

import android.content.Context;

import com.netease.nis.sdkwrapper.Utils;

import java.io.File;

public class MQSDSetReferenceValue
{
    private int Verification = 0 ;
    private int Wear = 0 ;
    private File database;//缓存
    private File myfile;
    private Context context_get;
    private double Ref_get;
    private String snapshotId;
    private String NowWearSign;


    public int ToSet( double reference ,Context context)
    {
        return (Integer) Utils.rL(new Object[]{this, reference, context, 100, 1630282799502L});
    }

}
