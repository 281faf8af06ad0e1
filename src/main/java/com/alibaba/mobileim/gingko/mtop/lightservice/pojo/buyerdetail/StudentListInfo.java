/*
 * Splits an enrollment list into four buckets (need approval, approved, refused, need pay), each
 * with a total count, a page of Lsstudentinfo entries and a has-more flag, plus two status
 * strings. The fields are independent: nothing here keeps a total in step with its list size, so a
 * total may exceed the entries held when more pages exist.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyerdetail;

import com.alibaba.mobileim.gingko.model.lightservice.Lsstudentinfo;

import java.util.ArrayList;

//报名列表
public class StudentListInfo {

    /**
     * Each total starts at -1 rather than 0, so a reader can tell a count never set from a real
     * zero; a test for zero alone misses the unset case.
     */
    private long totalNeedToPayCount = -1;

    private long totalNeedApproveCount = -1;
    private long totalApprovedCount = -1;
    private long totalRefusedCount = -1;
    /**
     * The four lists start empty and are returned by reference, so a caller adding to a returned
     * list changes this object; the setters store the given list as is, null included.
     */
    private ArrayList<Lsstudentinfo> needApprove = new ArrayList<>();
    private ArrayList<Lsstudentinfo> approved = new ArrayList<>();
    private ArrayList<Lsstudentinfo> refused = new ArrayList<>();
    private ArrayList<Lsstudentinfo> needPay = new ArrayList<>();
    /**
     * The has-more flags default to false, so a bucket reads as complete until a setter marks it
     * otherwise.
     */
    private boolean needApproveHasMore;
    private boolean approvedHasMore;
    private boolean refusedHasMore;
    private boolean needPayHasMore;
    /**
     * Both strings stay null until set, and this class does not check their values.
     */
    private String frontStatus;
    private String activityType;

    public ArrayList<Lsstudentinfo> getNeedApprove() {
        return this.needApprove;
    }

    public void setNeedApprove(ArrayList<Lsstudentinfo> needApprove) {
        this.needApprove = needApprove;
    }

    public ArrayList<Lsstudentinfo> getApproved() {
        return this.approved;
    }

    public void setApproved(ArrayList<Lsstudentinfo> approved) {
        this.approved = approved;
    }

    public ArrayList<Lsstudentinfo> getRefused() {
        return this.refused;
    }

    public void setRefused(ArrayList<Lsstudentinfo> refused) {
        this.refused = refused;
    }

    public long getTotalNeedApproveCount() {
        return this.totalNeedApproveCount;
    }

    public void setTotalNeedApproveCount(long totalNeedApproveCount) {
        this.totalNeedApproveCount = totalNeedApproveCount;
    }

    public long getTotalApprovedCount() {
        return this.totalApprovedCount;
    }

    public void setTotalApprovedCount(long totalApprovedCount) {
        this.totalApprovedCount = totalApprovedCount;
    }

    public long getTotalRefusedCount() {
        return this.totalRefusedCount;
    }

    public void setTotalRefusedCount(long totalRefusedCount) {
        this.totalRefusedCount = totalRefusedCount;
    }

    public boolean isNeedApproveHasMore() {
        return this.needApproveHasMore;
    }

    public void setNeedApproveHasMore(boolean needApproveHasMore) {
        this.needApproveHasMore = needApproveHasMore;
    }

    public boolean isApprovedHasMore() {
        return this.approvedHasMore;
    }

    public void setApprovedHasMore(boolean approvedHasMore) {
        this.approvedHasMore = approvedHasMore;
    }

    public boolean isRefusedHasMore() {
        return this.refusedHasMore;
    }

    public void setRefusedHasMore(boolean refusedHasMore) {
        this.refusedHasMore = refusedHasMore;
    }

    public String getFrontStatus() {
        return frontStatus;
    }

    public void setFrontStatus(String frontStatus) {
        this.frontStatus = frontStatus;
    }

    /**
     * The pay bucket's members sit apart from the other three but follow the same rules: -1 total,
     * empty list, false flag.
     */
    public long getTotalNeedToPayCount() {
        return totalNeedToPayCount;
    }

    public void setTotalNeedToPayCount(long totalNeedToPayCount) {
        this.totalNeedToPayCount = totalNeedToPayCount;
    }

    public ArrayList<Lsstudentinfo> getNeedPay() {
        return needPay;
    }

    public void setNeedPay(ArrayList<Lsstudentinfo> needPay) {
        this.needPay = needPay;
    }

    public boolean isNeedPayHasMore() {
        return needPayHasMore;
    }

    public void setNeedPayHasMore(boolean needPayHasMore) {
        this.needPayHasMore = needPayHasMore;
    }


    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }
}
