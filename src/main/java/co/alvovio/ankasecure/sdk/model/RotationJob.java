/*
 * Mutable data holder for one rotation job, with its state, the old and new kid, and three
 * timestamps. It has no logic; values are read and written through plain getters and setters.
 */
package co.alvovio.ankasecure.sdk.model;

import java.time.ZonedDateTime;

public final class RotationJob {

    // enum
   public enum Status { QUEUED, RUNNING, SUCCEEDED, FAILED }

    private String jobId;
    private Status status;
    private String   oldKid;
    private String   newKid;
    private ZonedDateTime scheduledAt;
    private ZonedDateTime startedAt;
    private ZonedDateTime finishedAt;

    // getters + setters
    public String getJobId() { return jobId; }
    public Status     getStatus()    { return status; }
    public String   getOldKid()    { return oldKid; }
    public String   getNewKid()    { return newKid; }
    public ZonedDateTime getScheduledAt(){ return scheduledAt; }
    public ZonedDateTime getStartedAt()  { return startedAt; }
    public ZonedDateTime getFinishedAt() { return finishedAt; }

    /**
     * Setters return void, unlike the fluent setters of the spec classes, so they cannot be
     * chained.
     */
    public void setJobId(String v)       { jobId = v; }
    public void setStatus(Status v)          { status = v; }
    public void setOldKid(String v)      { oldKid = v; }
    public void setNewKid(String v)      { newKid = v; }
    public void setScheduledAt(ZonedDateTime v){ scheduledAt = v; }
    public void setStartedAt(ZonedDateTime v)  { startedAt = v; }
    public void setFinishedAt(ZonedDateTime v) { finishedAt = v; }
}
