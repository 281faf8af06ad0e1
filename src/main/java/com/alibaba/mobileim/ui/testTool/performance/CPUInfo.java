/*
 * Samples CPU tick counters for one process from /proc/<pid>/stat and for the whole system from
 * the first line of /proc/stat, then turns the change between consecutive samples into
 * percentages. Each getCpuRatioInfo call reads a new sample, compares it with the one kept from
 * the previous call, then keeps the new one. The first call compares against zero baselines, so
 * its figures cover all ticks since boot.
 */
package com.alibaba.mobileim.ui.testTool.performance;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CPUInfo {

    private long idleCpu;
    private long idleCpu2;
    private long processCpuTime;
    private long processCpuTime2;
    private long totalCpuTime;
    private long totalCpuTime2;
    private String processCpuRatio = "";
    private String totalCpuRatio = "";
    public int pid;
    /**
     * Reused: getCpuRatioInfo clears and refills this same list and returns it, so a caller
     * holding an earlier result sees it overwritten.
     */
    private ArrayList<String> cpuUsedRatio;

    public CPUInfo(int pid){
        this.pid = pid;
        cpuUsedRatio = new ArrayList<>();
    }

    public void readCpuStat(){
        String prarentPath = "/proc/" + Integer.toString(pid) + "/stat";
        RandomAccessFile read = null;
        try {
            read = new RandomAccessFile(prarentPath, "r");
            StringBuffer stringBuffer = new StringBuffer();
            String line = null;
            if (read != null) {
                while ((line = read.readLine()) != null){
                    stringBuffer.append(line + "\n");
                }
                // Splits on single spaces and sums the fields at indices 13 to 16 as the process's
                // CPU time; if the file can't be read, processCpuTime keeps its previous value.
                String[] cpuInfo = stringBuffer.toString().split(" ");
                processCpuTime = Long.parseLong(cpuInfo[13]) + Long.parseLong(cpuInfo[14]) + Long
                        .parseLong(cpuInfo[15]) + Long.parseLong(cpuInfo[16]);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (read != null){
                try {
                    read.close();
                } catch (IOException e) {
                }
            }
        }

        try {
            RandomAccessFile read2 = new RandomAccessFile("/proc/stat", "r");
            // Index 0 of this first line is a label, so counters start at index 1; fields 1 to 7
            // are summed as total and field 4 is kept as idle.
            String[] allCpuInfo = read2.readLine().split("\\s+");
            totalCpuTime = Long.parseLong(allCpuInfo[1]) + Long.parseLong(allCpuInfo[2]) + Long.parseLong(allCpuInfo[3])
                    + Long.parseLong(allCpuInfo[4]) + Long.parseLong(allCpuInfo[6]) + Long.parseLong(allCpuInfo[5])
                    + Long.parseLong(allCpuInfo[7]);
            idleCpu = Long.parseLong(allCpuInfo[4]);
            read2.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<String> getCpuRatioInfo(){
        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        readCpuStat();
        cpuUsedRatio.clear();
        // E.g. deltas of 30 process ticks, 1000 total ticks and 600 idle ticks give "3.00" and
        // "40.00".
        // With no total ticks to divide by (none elapsed, or /proc/stat unreadable) both ratios are empty.
        if (totalCpuTime == totalCpuTime2) {
            processCpuRatio = "";
            totalCpuRatio = "";
        } else {
            processCpuRatio = format.format((processCpuTime - processCpuTime2) / (double)(totalCpuTime - totalCpuTime2) * 100);
            // Busy ticks are total minus idle, taken as a delta between the two samples.
            totalCpuRatio = format.format((totalCpuTime - idleCpu - (totalCpuTime2 - idleCpu2))/ (double)(totalCpuTime - totalCpuTime2) * 100);
        }
        // Baselines move only after both ratios are computed; updating them earlier would make
        // every delta zero.
        totalCpuTime2 = totalCpuTime;
        processCpuTime2 = processCpuTime;
        idleCpu2 = idleCpu;
        cpuUsedRatio.add(processCpuRatio);
        cpuUsedRatio.add(totalCpuRatio);
        return cpuUsedRatio;
    }
}
