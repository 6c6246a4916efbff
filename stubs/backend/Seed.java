package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Part of the stand-in for the app's backend server (stubs/backend): the data a new store starts
 * with, read from the plain file seed.json beside this class (option texts, the workbench
 * function catalogue, the features a store can buy, areas, car brands and the option lists that
 * the app's pickers ask for). Found by the system property backend.seed, else as
 * stubs/backend/seed.json in the working directory or one of its parents.
 */
final class Seed {
    final JSONObject data;

    Seed() {
        data = JSON.parseObject(read("seed.json", "backend.seed"));
    }

    static String read(String name, String property) {
        try {
            String given = System.getProperty(property);
            if (given != null) {
                return new String(Files.readAllBytes(new File(given).toPath()), StandardCharsets.UTF_8);
            }
            for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
                File f = new File(dir, "stubs/backend/" + name);
                if (f.isFile()) {
                    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                }
            }
            InputStream in = Seed.class.getResourceAsStream(name);
            if (in != null) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
        throw new IllegalStateException("stubs/backend/" + name + " not found from " + new File("").getAbsolutePath());
    }

    /** {value, desc} for an option field, desc from the option texts (by field name). */
    JSONObject option(String optionField, String value) {
        JSONObject option = new JSONObject();
        option.put("value", value);
        JSONObject texts = data.getJSONObject("options").getJSONObject(optionField);
        if (texts == null && optionField.endsWith("nsuranceCompanyOption")) { // a car's insurers: the seed's insurer list
            texts = new JSONObject();
            for (Object o : forPath("/car/listInsuranceCompanies")) {
                texts.put(((JSONObject) o).getString("value"), ((JSONObject) o).getString("desc"));
            }
        }
        option.put("desc", texts != null && texts.containsKey(value) ? texts.getString(value) : "");
        return option;
    }

    JSONArray list(String name) {
        JSONArray a = data.getJSONArray(name);
        return a == null ? new JSONArray() : JSON.parseArray(a.toJSONString()); // a deep copy
    }

    /** A seed list kept for a path: option lists, areas, brands. */
    JSONArray forPath(String path) {
        JSONArray a = data.getJSONObject("lists").getJSONArray(path);
        return a == null ? null : JSON.parseArray(a.toJSONString());
    }
}
