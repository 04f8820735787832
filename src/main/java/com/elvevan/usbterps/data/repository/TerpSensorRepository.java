/*
 * Stores and looks up sensor details through TerpSensorDAO. saveSensorInfo copies an ITERPSensor
 * into a new TerpSensorDTO on the caller's thread, then writes it on the shared DB I/O executor
 * without waiting. getSensorInfoBySerialNumber runs its lookup on the shared executor service and
 * blocks for the result. getListOfSensors queries on the caller's thread.
 */
package com.elvevan.usbterps.data.repository;

import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.usbterps.data.dao.TerpSensorDAO;
import com.elvevan.usbterps.data.dto.TerpSensorDTO;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.utils.AppExecutors;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class TerpSensorRepository {

    private final TerpSensorDAO terpSensorDAO;

    public TerpSensorRepository(TerpSensorDAO sensorDAO) {
        this.terpSensorDAO = sensorDAO;
    }

    /**
     * Returns before the write is done, so a failed write is not reported to the caller.
     */
    public void saveSensorInfo(ITERPSensor terpSensor) {
        final TerpSensorDTO sensorDTO = translate(terpSensor, new TerpSensorDTO());
        AppExecutors.getInstance().getDbIO().execute(new Runnable() {
            @Override
            public void run() {
                terpSensorDAO.saveTerpSensor(sensorDTO);
            }
        });
    }

    public List<TerpSensorDTO> getListOfSensors() {
        return terpSensorDAO.getSensorList();
    }

    /**
     * Fills the DTO passed in and returns it; the pressure unit is stored by its unit name.
     */
    private TerpSensorDTO translate(ITERPSensor terpSensor, TerpSensorDTO terpSensorDTO) {
        terpSensorDTO.setSerialNumber(terpSensor.getSerialNumber());
        terpSensorDTO.setFirmwareVersion(terpSensor.getFirmwareVersion());
        terpSensorDTO.setCalibrationDate(terpSensor.getCalibrationDate());
        terpSensorDTO.setMinPressure(terpSensor.getMinPressure());
        terpSensorDTO.setMaxPressure(terpSensor.getMaxPressure());
        terpSensorDTO.setRangeUnit(terpSensor.getPressureUnit().getUnitName());
        return terpSensorDTO;
    }

    /**
     * Returns null when no row matches or the lookup fails; on interruption the thread's interrupt
     * flag is set again before returning null.
     */
    public TerpSensorDTO getSensorInfoBySerialNumber(String serialNumber) {

        Future<TerpSensorDTO> sensorFuture = AppExecutors.getInstance().getExecutorService().submit(new GetSensorInfo(serialNumber));
        try {
            return sensorFuture.get();
        } catch (InterruptedException | ExecutionException e) {
            DLog.e(TerpSensorRepository.class.getSimpleName(), "2-3: Couldn't get SensorInfo by Serial Number " + e.getMessage());
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    /**
     * Carries the serial number to the executor thread, where the DAO lookup runs.
     */
    private class GetSensorInfo implements Callable<TerpSensorDTO> {
        private final String serialNumber;

        GetSensorInfo(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        @Override
        public TerpSensorDTO call() {
            return terpSensorDAO.getSensorBySerialNumber(serialNumber);
        }
    }

}
