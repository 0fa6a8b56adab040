/*
 * Lets callers register a data-message listener with the shared DataMessageProcessor only after
 * subclasses have moved the volatile init state to INIT_FINISH.
 */
package com.sankuai.xm;

import com.sankuai.xm.coredata.processor.DataMessageProcessor;

public abstract class BaseCoreData {

    protected volatile InitState initState = InitState.UN_INIT;

    public void registerDataMessageListener(DataMessageProcessor.DataMessageListener dataMessageListener) {
        // Registrations made before that are logged and dropped, not queued.
        if (initState != InitState.INIT_FINISH) {
            Logger.log("Data::registerDataMessageListener is not init");
            return;
        }
        DataMessageProcessor.getInstance().registerListener(dataMessageListener);
    }

    protected enum InitState {
        UN_INIT,
        INIT_ING,
        INIT_FINISH
    }
}
