/*
 * Replays four line-delimited JSON files into a Kafka topic in timestamp order, as a four-way
 * merge on each line's payload.timestamp. Each source keeps one pending line; every pass parses
 * the pending lines, sends the one with the smallest timestamp, and advances only that source. The
 * loop ends once all four sources are exhausted, and the finally block closes the files and the
 * producer.
 */
package com.ibm.research.time_series.streaming.samples;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class PushFries {
    public static void main(String[] args) throws IOException, InterruptedException {
        String topic = "testtopic";
        String brokers = "localhost:9092";

        String StringSerializer = "org.apache.kafka.common.serialization.StringSerializer";
        Map<String, Object> config = new HashMap<>();
        config.put("bootstrap.servers", brokers);
        config.put("key.serializer", StringSerializer);
        // Keys and values are serialized as strings; the records built below set only a value.
        config.put("value.serializer", StringSerializer);

        KafkaProducer<String, String> producer = new KafkaProducer<String, String>(config);

        LineIterator driveThru = null, fries = null, people = null, pos = null;
        try {
        driveThru = FileUtils.lineIterator(new File("/Users/sampleuser/Downloads/data/drivethru_query_results_feb.json"), "UTF-8");
        fries = FileUtils.lineIterator(new File("/Users/sampleuser/Downloads/data/fries_status_results_feb.json"), "UTF-8");
        people = FileUtils.lineIterator(new File("/Users/sampleuser/Downloads/data/people_query_results_feb.json"), "UTF-8");
        pos = FileUtils.lineIterator(new File("/Users/sampleuser/Downloads/data/pos_query_results_feb.json"), "UTF-8");

        // Each file needs at least one line, since the first line is read without a hasNext check.
        String driveThruNext = driveThru.nextLine();
        String friesNext = fries.nextLine();
        String peopleNext = people.nextLine();
        String posNext = pos.nextLine();

        ObjectMapper objectMapper = new ObjectMapper();

        int count = 0;
        
        while (true) {
            // Exit only when all four are exhausted; a single remaining source keeps being
            // drained.
            if (driveThruNext == null && friesNext == null && peopleNext == null && posNext == null) {
                break;
            }

            JsonNode driveThruNode = (driveThruNext == null) ? null : objectMapper.readTree(driveThruNext);
            JsonNode friesNode = (friesNext == null) ? null : objectMapper.readTree(friesNext);
            JsonNode peopleNode = (peopleNext == null) ? null : objectMapper.readTree(peopleNext);
            JsonNode posNode = (posNext == null) ? null : objectMapper.readTree(posNext);

            String nextToSend = "";

            // An exhausted source gets Long.MAX_VALUE so it loses to any real timestamp; e.g.
            // times 1000, 990, MAX_VALUE, 1005 pick key 1 and send the fries line.
            long driveThruTime = (driveThruNode == null) ? Long.MAX_VALUE : driveThruNode.get("payload").get("timestamp").asLong();
            long friesTime = (friesNode == null) ? Long.MAX_VALUE : friesNode.get("payload").get("timestamp").asLong();
            long peopleTime = (peopleNode == null) ? Long.MAX_VALUE : peopleNode.get("payload").get("timestamp").asLong();
            long posTime = (posNode == null) ? Long.MAX_VALUE : posNode.get("payload").get("timestamp").asLong();
            
            // Keys 0 to 3 name the sources in the same order as the switch cases below.
            Map<Integer, Long> times = new HashMap<>();
            times.put(0, driveThruTime);
            times.put(1, friesTime);
            times.put(2, peopleTime);
            times.put(3, posTime);
            
            // send the earliest pending line across all sources next
            Optional<Map.Entry<Integer, Long>> min = times.entrySet().stream().min(Comparator.comparing(x -> x.getValue()));
            
            // On equal timestamps, which source is chosen depends on the map's iteration order.
            if (min.isPresent()) {
                switch(min.get().getKey()) {
                    case 0:
                        nextToSend = driveThruNext;
                        // Only the sent source advances; reaching its end stores null, which both
                        // the exit check and the MAX_VALUE rule rely on.
                        driveThruNext = (driveThru.hasNext()) ? driveThru.nextLine() : null;
                        break;
                    case 1:
                        nextToSend = friesNext;
                        friesNext = (fries.hasNext()) ? fries.nextLine() : null;
                        break;
                    case 2:
                        nextToSend = peopleNext;
                        peopleNext = (people.hasNext()) ? people.nextLine() : null;
                        break;
                    case 3:
                        nextToSend = posNext;
                        posNext = (pos.hasNext()) ? pos.nextLine() : null;
                        break;
                }
                
                // send returns without waiting for delivery.
                producer.send(new ProducerRecord<String, String>(topic, nextToSend));                
            } else {
                break;
            }
        }
        } finally {
            // closeQuietly ignores null, so sources never opened because an earlier open failed
            // are skipped.
            LineIterator.closeQuietly(driveThru);
            LineIterator.closeQuietly(fries);
            LineIterator.closeQuietly(people);
            LineIterator.closeQuietly(pos);
            // close waits until every record sent is delivered
            producer.close();
        }
    }
}
