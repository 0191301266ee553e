package cn.ralvitor.eloader.toolbox;

/**
 * Request settings of the image loader.
 */
public class Request {

	/** Where an image may come from: MEMORY takes only the memory cache, AUTO also the file cache and the network. */
	public enum LoadResourceType {
		AUTO, MEMORY
	}
}
