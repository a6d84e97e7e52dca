package stubserver;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/** Stand-in school server: publishes IMService payloads to the MQTT broker; a missing broker is only logged. */
class Push {
	private final String broker;
	private MqttClient client;

	Push(String broker) {
		this.broker = broker;
	}

	synchronized void send(String topic, String payload) {
		try {
			if (client == null || !client.isConnected()) {
				close();
				client = new MqttClient(broker, "stubserver-" + System.nanoTime(), new MemoryPersistence());
				MqttConnectOptions o = new MqttConnectOptions();
				o.setConnectionTimeout(3);
				client.connect(o);
			}
			client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
		} catch (MqttException e) {
			System.err.println("[stubserver] publish to " + topic + " failed: " + e);
		}
	}

	synchronized void close() {
		if (client == null)
			return;
		try {
			if (client.isConnected())
				client.disconnect();
			client.close();
		} catch (MqttException e) {
			// closing anyway
		}
		client = null;
	}
}
