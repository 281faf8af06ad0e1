/*
 * Reports network traffic since the last reset(): per-app bytes for one uid and device-wide
 * totals. App counts come from the /proc/uid_stat/<uid> files while flag is 0 and from
 * TrafficStats uid counters once it is 1; totals come from TrafficStats. reset() records the
 * baselines every getter subtracts, so without it the baselines are zero and values run from boot.
 * Nothing here sets flag back to 0.
 */
package com.alibaba.mobileim.ui.testTool.performance;

import android.net.TrafficStats;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.Locale;

public class NetworkInfo {

    public int uid = 0;
    float startTime=System.currentTimeMillis();
    double startUidTx=0,startUidRx=0;
    double startTx=0,startRx=0;
    /**
     * 0 means the per-uid proc files are read; reset() or getTrafficInfo sets 1 when a file is
     * missing or unreadable.
     */
    int flag = 0;

    public NetworkInfo(int uid){
        this.uid = uid;
    }

    public double getTotalReceiveBytes() throws Exception{
        double totalRxBytes = gettwoflow(TrafficStats.getTotalRxBytes());
        // A negative counter, such as TrafficStats' UNSUPPORTED, gives 0 instead of subtracting
        // the baseline.
        totalRxBytes=(totalRxBytes<0)?0:(totalRxBytes-startRx);
        return totalRxBytes;
    }

    public double getTotalSendBytes()throws Exception{
        double totalSendBytes = gettwoflow(TrafficStats.getTotalTxBytes());
        totalSendBytes=(totalSendBytes<0)?0:(totalSendBytes-startTx);
        return totalSendBytes;
    }

    public double getAppSendBytes()  {
        double appSendBytes = 0 ;
        if(flag==0){
            // Example: tcp_snd reads 5000 with a baseline of 1200, giving 3800.0; a negative
            // result is clamped to 0 below.
            appSendBytes = Double.parseDouble(String.format(Locale.US, "%.2f",getTrafficInfo()[1]-startUidTx));
        }
        else{
            appSendBytes = gettwoflow(TrafficStats.getUidTxBytes(uid)) - startUidTx;
        }

        return (appSendBytes<0)?0:appSendBytes;
    }

    public double getAppReceiveBytes()  {
        double appReceiveBytes = 0;
        if(flag==0){
            appReceiveBytes = Double.parseDouble(String.format(Locale.US, "%.2f",getTrafficInfo()[0]-startUidRx));
        }
        else {
            appReceiveBytes = gettwoflow(TrafficStats.getUidRxBytes(uid)) - startUidRx;
        }
        return (appReceiveBytes<0)?0:appReceiveBytes;
    }

    public void reset(){
        startTime=System.currentTimeMillis();
        String sdCardDir = "/proc/uid_stat/" + uid + "/tcp_rcv";
        // Opening and closing tcp_rcv only probes whether it exists; a missing file switches this
        // object to TrafficStats before the baselines are read.
        try {
            new RandomAccessFile(sdCardDir, "r").close();
        } catch (FileNotFoundException e) {
            flag = 1;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (flag == 0){
            Log.e("tra","reset1");
            long[] startuidTraffic = getTrafficInfo();
            startUidTx=gettwoflow(startuidTraffic[1]);
            startUidRx=gettwoflow(startuidTraffic[0]);
        }else{
            Log.e("tra","reset2");
            startUidTx=gettwoflow(TrafficStats.getUidTxBytes(uid));
            startUidRx=gettwoflow(TrafficStats.getUidRxBytes(uid));
        }
        startTx=gettwoflow(TrafficStats.getTotalTxBytes());
        startRx=gettwoflow(TrafficStats.getTotalRxBytes());
    }
    /**
     * Widens the count to double at two decimals, rounding down; a whole-number input keeps its
     * value, e.g. 1234 gives 1234.0.
     */
    public double gettwoflow(long d){
        //保留两位小数
        BigDecimal bigDecimal = new BigDecimal((double) d);

        double doubleValue = bigDecimal.setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
        return doubleValue;
    }
    /**
     * Returns {received, sent} for the uid, read from the proc files; {0, 0} when TrafficStats
     * reports either uid counter as UNSUPPORTED or a file is missing.
     */
    public long[] getTrafficInfo() {
        long[] trafficInfo = {0, 0};
        long uidRxBytes = TrafficStats.getUidRxBytes(uid);
        long uidTxBytes = TrafficStats.getUidTxBytes(uid);
        if ((uidRxBytes != TrafficStats.UNSUPPORTED) && (uidTxBytes != TrafficStats.UNSUPPORTED)) {
            String uidRcvName = "/proc/uid_stat/" + uid + "/tcp_rcv";
            String uidSndName = "/proc/uid_stat/" + uid + "/tcp_snd";
            RandomAccessFile rxRandomAccessFile = null;
            RandomAccessFile txRandomAccessFile = null;
            try {
                rxRandomAccessFile = new RandomAccessFile(uidRcvName, "r");
                txRandomAccessFile = new RandomAccessFile(uidSndName, "r");

                String rxLine, txLine;
                rxLine = rxRandomAccessFile.readLine();
                txLine = txRandomAccessFile.readLine();
                uidRxBytes = Long.parseLong(rxLine);
                uidTxBytes = Long.parseLong(txLine);

                rxRandomAccessFile.close();
                rxRandomAccessFile = null;
                txRandomAccessFile.close();
                txRandomAccessFile = null;

            } catch (FileNotFoundException e) {
                flag = 1;
                // Setting both to UNSUPPORTED makes the check below leave the result at {0, 0}.
                uidRxBytes = TrafficStats.UNSUPPORTED;
                uidTxBytes = TrafficStats.UNSUPPORTED;
                if (txRandomAccessFile != null) {
                    try {
                        txRandomAccessFile.close();
                        txRandomAccessFile = null;
                    } catch (IOException ioe) {
                        Log.w("error", "Close randomAccessFile exception: " + ioe.getMessage());
                    }
                }
            } catch (NumberFormatException nfe) {
                // After a parse or read error each count keeps whatever value it last held, from
                // TrafficStats or the file, and is still returned; flag moves later calls to
                // TrafficStats.
                flag = 1;
                Log.e("error", "NumberFormatException: " + nfe.getMessage());
                nfe.printStackTrace();
            } catch (IOException ioe) {
                flag = 1;
                Log.e("error", "IOException: " + ioe.getMessage());
                ioe.printStackTrace();
            } finally {
                try {
                    if (rxRandomAccessFile != null)
                        rxRandomAccessFile.close();
                    if (txRandomAccessFile != null)
                        txRandomAccessFile.close();
                    rxRandomAccessFile = null;
                    txRandomAccessFile = null;
                } catch (IOException ioe) {
                    Log.w("error", "Close randomAccessFile exception: " + ioe.getMessage());
                }
            }
            if ((uidRxBytes != TrafficStats.UNSUPPORTED) && (uidTxBytes != TrafficStats.UNSUPPORTED)) {
                trafficInfo[0] = uidRxBytes;
                trafficInfo[1] = uidTxBytes;
            }
        }
        return trafficInfo;
    }
}
