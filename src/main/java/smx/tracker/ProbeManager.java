/*
 * Sends each probe operation to one of two parsers built on the same Ftp connection, chosen by the
 * tracker model type. SIX_PROBE_2_0 goes to ProbeKinematicParser and every other value goes to
 * ProbeInfoParser. After the parser call returns without throwing, the matching change is copied
 * onto the caller's Probe object so it stays in step with the stored data. Compensation history
 * works only for SIX_PROBE_2_0 and throws UnsupportedFeatureException otherwise. The dummy,
 * serial-lookup and set-all-inactive calls always use the kinematic parser, while
 * getCalibrationValues and resetAllProbes always use ProbeInfoParser.
 */
package smx.tracker;

import smx.ftp.Ftp;

/**
 * <p>Title: ProbeManager - Probe Handler class</p>
 *
 * <p>Description: This class takes care of the methods that deal with the probe
 * </p>
 */
public class ProbeManager {

    ProbeInfoParser parser = null;
    /**
     * Passed to ProbeInfoParser when listing probes and reading the active probe.
     */
    boolean smartProbeConnected = false;
    /**
     * Passed to ProbeInfoParser.addProbe for probes added through this manager.
     */
    boolean factory = false;
    ProbeKinematicParser kinematicParser = null;
    String srNum = "";

    ProbeManager(Ftp ftp, boolean isFactory) {
        parser = new ProbeInfoParser(ftp);
        kinematicParser = new ProbeKinematicParser(ftp); //kinematic probe files

        factory = isFactory;
    }

    /**
     * @return Probe[]
     */
    protected Probe[] availableProbes(String adapterName, int activeTrackerModelType) throws TrackerException {
        Probe[] probeList;
        Object info[][];

        if (activeTrackerModelType == ProbeModelType.SIX_PROBE_2_0) {
            probeList = kinematicParser.availableProbes(); //kinematic probe files
        } else {
            info = parser.getProbes(smartProbeConnected); //standard probe files
            // Each row from getProbes is turned into a Probe by createProbe, so every row must
            // follow the 13-entry layout that createProbe reads.
            probeList = new Probe[info.length];
            for (int i = 0; i < info.length; ++i) {
                probeList[i] = createProbe(info[i]);
            }
        }
        return probeList;
    }

    protected Probe getActiveProbe(String adapterName, int activeTrackerModelType) throws TrackerException {
        Object[] info;
        Probe probe;

        if (activeTrackerModelType == ProbeModelType.SIX_PROBE_2_0) {
            probe = kinematicParser.getActiveProbe(); //kinematic probe files
        } else {
            info = parser.getActiveProbe(smartProbeConnected, adapterName);
            probe = createProbe(info);
        }
        return probe;
    }

    protected void addProbe(Probe probeInfo, String adapterName, int activeTrackerModelType) throws TrackerException {
        // The adapter check runs first, so a mismatched adapter raises TrackerException even for
        // the kinematic model, which would otherwise raise UnsupportedFeatureException.
        checkIfAdapterExists(probeInfo.getAdapterName(), adapterName);

        if (activeTrackerModelType == ProbeModelType.SIX_PROBE_2_0) {
            throw new UnsupportedFeatureException("Cannot add probe for kinematic type probe");
        } else {
            parser.addProbe(probeInfo.getName(), probeInfo.getAdapterName(),
                    probeInfo.getDiameter(), -1, factory);
        }
    }

    /**
     * Remove a probe from system
     *
     * @param probeInfo the probe to be removed
     */
    protected void removeProbe(Probe probeInfo, int activeTrackerModelType) throws TrackerException {

        if (activeTrackerModelType == ProbeModelType.SIX_PROBE_2_0) {
            kinematicParser.removeProbe(probeInfo); //kinematic probe files
        } else {
            parser.removeProbe(probeInfo.getName(), probeInfo.getAdapterName());
        }
    }

    protected void removeAllFactoryProbes(int activeTrackerModelType) throws TrackerException {

        if (activeTrackerModelType == ProbeModelType.SIX_PROBE_2_0) {
            kinematicParser.removeAllFactoryProbes(); //kinematic probe files
        } else {
            parser.removeAllFactoryProbes();
        }
    }

    /**
     * Modify details of an existing probe
     *
     * @param probeInfo new probe information
     */
    protected void modifyProbe(Probe probeInfo, int activeTrackerModelType) throws TrackerException {
        if (activeTrackerModelType == ProbeModelType.SIX_PROBE_2_0) {
            kinematicParser.modifyProbe(probeInfo); //kinematic probe files
        } else {
            // The original names identify the stored record, and the current names are the values
            // to write.
            String origName = probeInfo.getOriginalName();
            String newName = probeInfo.getName();
            String newAdapterName = probeInfo.getAdapterName();
            String oldAdapterName = probeInfo.getOriginalAdapterName();
            double diameter = probeInfo.getDiameter();
            double length = probeInfo.getLength();
            boolean active = probeInfo.active();

            if (parser.modifyProbe(newName, origName, newAdapterName,
                    oldAdapterName, diameter, length) == true) {
                // The originals are updated only after the parser reports success, so a later
                // modify of the same object finds the renamed record.
                if (!(newName.equals(origName))) {
                    probeInfo.setOriginalName(newName);
                }
                if (!(newAdapterName.equals(oldAdapterName))) {
                    probeInfo.seetOriginalAdapterName(newAdapterName);
                }
            }
        }
    }

    /**
     * Create a probe information object based upon the information contained
     * in the handler
     *
     * @param probeInfo the probe information obtained from the handler
     * @return Probe the probe object
     */
    private Probe createProbe(Object[] probeInfo) {
        String name, adapterName;
        double diameter, x, y, z, dateOfCalibration, temp;
        int type, active, compensated, factory;
        double len;

        // The row layout is fixed: name, adapter, diameter, x, y, z, calibration date,
        // temperature, type, active, length, compensated, factory. A wrong type at any index
        // throws ClassCastException.
        name = (String) probeInfo[0];
        adapterName = (String) probeInfo[1];
        diameter = ( (Double) probeInfo[2]).doubleValue();
        x = ( (Double) probeInfo[3]).doubleValue();
        y = ( (Double) probeInfo[4]).doubleValue();
        z = ( (Double) probeInfo[5]).doubleValue();
        dateOfCalibration = ( (Double) probeInfo[6]).doubleValue();
        temp = ( (Double) probeInfo[7]).doubleValue();
        type = ( (Integer) probeInfo[8]).intValue();
        active = ( (Integer) probeInfo[9]).intValue();
        len = ( (Double) probeInfo[10]).doubleValue();
        compensated = ( (Integer) probeInfo[11]).intValue();
        factory = ( (Integer) probeInfo[12]).intValue();

        return new Probe(name, adapterName, diameter, x, y, z, dateOfCalibration,
                      temp, type, active, len, compensated, factory);
    }

    private void checkIfAdapterExists(String activeAdapterName,
                                      String compareAdapter)
        throws TrackerException {
        // equals is called on the probe's adapter name, so a null there throws
        // NullPointerException, while a null compareAdapter just fails the match.
        if (!activeAdapterName.equals(compareAdapter)) {
            throw new TrackerException(Tracker.res.getString(
                "Probe_Adapter_Not_Supported"));
        }
    }

    protected void changeProbe(Probe probeInfo, boolean state,
                               String compareAdapter, int activeTrackerModelType) throws TrackerException {
        if (activeTrackerModelType == ProbeModelType.SIX_PROBE_2_0) {
            // For kinematic probes this returns without changing anything, including the probe's
            // active flag.
            return; //kinematic probe files
        }

        String probeName = probeInfo.getName();
        String activeAdapterName = probeInfo.getAdapterName();

        // the probe's adapter must match the given adapter
        if (!compareAdapter.equals(activeAdapterName)) {
            throw new TrackerException(Tracker.res.getString(
                "Cannot_Change_Probe_State"));
        }
        parser.changeActiveProbe(probeName, activeAdapterName,
                                 state);
        // The local flag changes only if the parser call did not throw.
        probeInfo.setActive(state);
    }

    protected void resetAllProbes() throws TrackerException {
        parser.resetAllProbes();
    }

    protected void removeAllProbes(int activeTrackerModelType) throws TrackerException {

        if (activeTrackerModelType == ProbeModelType.SIX_PROBE_2_0) {
            kinematicParser.removeAllProbes(); //kinematic probe files
        } else {
            parser.removeAllProbes();
        }
    }

    protected void updateProbeCompensation(Probe probe,
                                           ProbeCompensationData probeData, int activeTrackerModelType) throws TrackerException {
        if (activeTrackerModelType == ProbeModelType.SIX_PROBE_2_0) {
            // The kinematic parser stores the error standard deviation, and the probe records it
            // and marks error as supported. The other branch stores no error and resets it to -1.
            kinematicParser.updateProbeComp(probe, probeData.x(),
                                            probeData.y(), probeData.z(),
                                            probeData.errorStd(), probeData.temperature(),
                                            probeData.time()); //kinematic probe files

            probe.setError(probeData.errorStd());
            probe.setErrorSupported(true);
        } else {
            parser.updateProbeCalibration(probe.getName(), probe.getAdapterName(),
                                          probeData.x(), probeData.y(),
                                          probeData.z(), probeData.temperature(),
                                          probeData.time(), true);

            probe.setError(-1);
            probe.setErrorSupported(false);
        }
        // The shared fields are set after either parser call returns, so a parser exception leaves
        // the Probe object unchanged.
        probe.setX(probeData.x());
        probe.setY(probeData.y());
        probe.setZ(probeData.z());
        probe.setTemp(probeData.temperature());
        probe.setDateOfCalibration(probeData.time());
        probe.setCompensated(true);
    }

    protected void updateProbeCompensation(Probe probe,
                                           double x, double y, double z,
                                           double temp, int activeTrackerModelType) throws TrackerException {
        // Passes -1 as the error, the same value Probe uses when no error is known.
        updateProbeCompensation(probe, x, y, z, -1, temp, activeTrackerModelType);
    }

    protected void updateProbeCompensation(Probe probe,
                                           double x, double y, double z,
                                           double error, double temp, int activeTrackerModelType) throws TrackerException {
        // Integer division of the long millisecond count drops the fraction before the value
        // becomes a double, for example 1234567 ms becomes 1234.0 seconds. The same timestamp goes
        // to the parser and to the probe.
        double time = System.currentTimeMillis() / 1000;

        if (activeTrackerModelType == ProbeModelType.SIX_PROBE_2_0) {
            kinematicParser.updateProbeComp(probe, x, y, z, error,
                                            temp, time); //kinematic probe files

            probe.setErrorSupported(true);
        } else {
            parser.updateProbeCalibration(probe.getName(), probe.getAdapterName(),
                                          x, y, z, temp, time, true);

            probe.setErrorSupported(false);
        }
        probe.setX(x);
        probe.setY(y);
        probe.setZ(z);
        probe.setTemp(temp);
        probe.setDateOfCalibration(time);
        probe.setCompensated(true);
        // Unlike the overload that takes ProbeCompensationData, this stores the given error for
        // both model types.
        probe.setError(error);
    }

    /**
     * Removes the history entry whose time matches; kinematic only.
     */
    protected void removeCompFromProbeCompHistory(Probe probe, double time, int activeTrackerModelType) throws TrackerException {
        if (activeTrackerModelType == ProbeModelType.SIX_PROBE_2_0) {
            kinematicParser.removeProbeComp(probe, time); //kinematic probe files
        } else {
            throw new UnsupportedFeatureException(Tracker.res.getString(
                "Feature_Not_Supported_For_6Probe_1_0"));
        }
    }

    protected void useCompFromProbeCompHistory(Probe probe, double time, int activeTrackerModelType) throws TrackerException {
        if (activeTrackerModelType == ProbeModelType.SIX_PROBE_2_0) {
            kinematicParser.useProbeComp(probe, time); //kinematic probe files
        } else {
            throw new UnsupportedFeatureException(Tracker.res.getString(
                "Feature_Not_Supported_For_6Probe_1_0"));
        }
    }

    protected double[] getCalibrationValues(Probe probeInfo) throws
        TrackerException {
        return parser.getCalibrationValues(probeInfo.getName(),
                                           probeInfo.getAdapterName());
    }

    protected ProbeCompHistoryData[] probeCompHistory(Probe probe, int activeTrackerModelType) throws TrackerException {
        if (activeTrackerModelType == ProbeModelType.SIX_PROBE_2_0) {
            return kinematicParser.probeCompHistory(probe); //kinematic probe files

        } else {
            throw new UnsupportedFeatureException(Tracker.res.getString(
                "Feature_Not_Supported_For_6Probe_1_0"));
        }
    }

    /**
     * Returns false instead of throwing for non-kinematic models, so callers can test for history
     * before asking for it.
     */
    protected boolean probeCompHistoryAvailable(Probe probe, int activeTrackerModelType) throws TrackerException {
        if (activeTrackerModelType == ProbeModelType.SIX_PROBE_2_0) {
            return kinematicParser.probeCompHistoryAvailable(probe); //kinematic probe files
        }

        return false;
    }

    protected Probe createDummyProbe(Probe probeInfo) throws TrackerException {

        return kinematicParser.createDummyProbe(probeInfo); //kinematic probe files
    }

    protected void setAllProbesToInactive() throws TrackerException {

        kinematicParser.setAllProbesToInactive(); //kinematic probe files
    }

    protected Probe getProbeBySerial(String serialNumber) throws TrackerException {

        return kinematicParser.getProbeBySerial(serialNumber); //kinematic probe files
    }

    protected Probe getProbeBySerialAndActive(String serialNumber) throws TrackerException {

        return kinematicParser.getProbeBySerialAndActive(serialNumber); //kinematic probe files
    }

    protected Probe getDummyProbe(String adapterName, String serial) throws TrackerException {

        return kinematicParser.getDummyProbe(adapterName, serial); //kinematic probe files
    }

}
