/*
 * Declares no methods; it only types the callback argument that submit accepts.
 */
package com.selteza.android.rmms.processor;

public interface ProcessorCallback {

}
