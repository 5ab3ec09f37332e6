/*
 * Bridges forecasting models to callers that pass only strings or file paths. Models travel as
 * Base64 text or as serialized files, using standard Java object serialization. bulkTrain feeds
 * bracketed list text into a model as a sequence of updates. Every method is static and holds no
 * state.
 */
package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.models.IForecastingModel;
import com.ibm.watson.pm.timeseries.TimeUnits;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Base64;

public class PythonConnector {


    public static String serializeModel(IForecastingModel model) throws IOException {
        ByteArrayOutputStream baStreamModel = new ByteArrayOutputStream();
        ObjectOutputStream ooStreamModel = new ObjectOutputStream(baStreamModel);
        ooStreamModel.writeObject(model);
        ooStreamModel.close();
        ooStreamModel.close();
        // The returned Base64 text is the form that deserializeModel expects back.
        return Base64.getEncoder().encodeToString(baStreamModel.toByteArray());
    }

    public static IForecastingModel deserializeModel(String modelString) throws IOException, ClassNotFoundException {
        byte[] data = Base64.getDecoder().decode(modelString);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        Object o = ois.readObject();
        ois.close();
        // If the decoded object is not an IForecastingModel, this cast fails with a
        // ClassCastException.
        return (IForecastingModel)o;
    }

    public static IForecastingModel bulkTrain(IForecastingModel model, String timestamps, String values) {
        // Both arguments are list text such as "[10, 20]": the first and last characters are cut,
        // whitespace is removed and the rest is split on commas, giving 10 and 20. An empty list
        // "[]" leaves one empty string, which Long.parseLong rejects with NumberFormatException.
        String[] timestampStrings = timestamps.substring(1, timestamps.length() - 1).replaceAll("\\s+","").split(",");
        String[] valueStrings = values.substring(1, values.length() - 1).replaceAll("\\s+","").split(",");
        // Pairs are taken by index over the timestamps. Fewer values than timestamps throws
        // ArrayIndexOutOfBoundsException, and extra values are ignored.
        for (int i = 0; i < timestampStrings.length; i++) {
            long ts = Long.parseLong(timestampStrings[i]);
            double value = Double.parseDouble(valueStrings[i]);
            try {
                // The model is updated in place and the same instance is returned. On a
                // PMException, the points already applied stay in the model.
                model.updateModel(TimeUnits.Undefined, ts, value);
            } catch (PMException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return model;
    }

    public static void saveForecastingModel(IForecastingModel model, String path) {
        ObjectOutputStream ooStreamModel = null;
        // The target file is created or overwritten, and failures are rethrown as
        // UncheckedIOException.
        try (FileOutputStream fileOut = new FileOutputStream(path)) {
            ooStreamModel = new ObjectOutputStream(fileOut);
            ooStreamModel.writeObject(model);
            ooStreamModel.close();
            fileOut.close();
            ooStreamModel.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
    }

    public static IForecastingModel readForecastingModel(String path) {
        // Unlike saving, a failed read or an unknown class yields null rather than an exception,
        // so callers must check the result.
        try (FileInputStream fileIn = new FileInputStream(path)) {
            ObjectInputStream objectIn = new ObjectInputStream(fileIn);
            IForecastingModel fm = (IForecastingModel) objectIn.readObject();
            fileIn.close();
            objectIn.close();
            return fm;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }


}
