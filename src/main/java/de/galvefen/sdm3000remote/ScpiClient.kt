/*
 * Talks to an instrument over TCP one line at a time. connect opens the socket on the IO
 * dispatcher, sets both timeouts and builds a Scanner reader and a raw output stream. send writes
 * strings as bytes, and read blocks for one line, stores it in receiveData and returns an event.
 * The socketConnected flag is shared state that connect, disconnect, read and send all check
 * first, and a failed read clears it. setViewModelOnScpiClient must run before connect or
 * disconnect, because both report status through the lateinit view model.
 */
package de.galvefen.sdm3000remote

import android.util.Log
import de.galvefen.sdm3000remote.Sdm3000RemoteGlobals.TAG
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import java.io.OutputStream
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.util.NoSuchElementException
import java.util.Scanner

open class ScpiClient {
    /**
     * Filled only on the first successful connect, so later connects keep the earlier value.
     */
    var localHostAddress: String = ""
    /**
     * Set only after the socket, reader and writer exist, so the lateinit fields are assigned
     * whenever this is true.
     */
    private var socketConnected: Boolean = false
    private lateinit var clientSocket: Socket
    private lateinit var clientReader: Scanner
    private lateinit var clientWriter: OutputStream
    lateinit var viewModel: Sdm3000RemoteViewModel

    /**
     * Holds the last line read, without its line terminator. It is cleared on connect, on
     * disconnect and at the start of every read, so it is empty after a failed read.
     */
    var receiveData: String = ""

    fun setViewModelOnScpiClient(vm: Sdm3000RemoteViewModel) {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d(TAG, "ScpiClient.setViewModelOnScpiClient(${vm}) called.")

        viewModel = vm
    }

    open fun isConnected(): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d(TAG, "ScpiClient.isConnected() called.")

        return socketConnected
    }

    /**
     * Both timeouts are in seconds and are scaled to milliseconds, so 5 becomes 5000 ms. It
     * returns false without creating a socket if already connected or if the host name is empty.
     */
    open suspend fun connect(hostName: String, hostPort: Int, connectTimeout: Int, responseTimeout: Int): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d(TAG, "ScpiClient.connect(${hostName}, ${hostPort}, ${connectTimeout}, ${responseTimeout}) called.")

        // Do error checking.
        if (this.isConnected()) {
            Log.e(TAG, "ScpiClient.connect(): Connection is already active.")
            return false
        }

        if (hostName.isEmpty()) {
            viewModel.updateBottomLine("Please enter a valid hostname.")
            return false
        }

        // Everything OK, initiate connection.
        this.receiveData = ""
        try {
            this.clientSocket = Socket()

            if (Sdm3000RemoteGlobals.debugLevel >= 4)
                Log.d(TAG, "ScpiClient.connect() - Trying to connect to ${hostName}.")

            // Name resolution in InetSocketAddress and the connect call both block, so they run on
            // the IO dispatcher.
            withContext(Dispatchers.IO) {
                val socketAddress = InetSocketAddress(hostName, hostPort)

                clientSocket.connect(socketAddress, connectTimeout * 1000)
                // With this set, a nextLine that waits longer than responseTimeout seconds fails,
                // and readInternal then ends the connection. A value of 0 means reads wait
                // indefinitely.
                clientSocket.soTimeout = responseTimeout * 1000
                this@ScpiClient.clientReader = Scanner(this@ScpiClient.clientSocket.getInputStream())
                this@ScpiClient.clientWriter = this@ScpiClient.clientSocket.getOutputStream()
            }

            if (Sdm3000RemoteGlobals.debugLevel >= 4)
                Log.d(TAG, "ScpiClient.connect() - Connection to ${hostName} succeeded.")
            this.socketConnected = true

            if (this.localHostAddress.isEmpty()) {
                localHostAddress = getLocalIpAddressV4() ?: "<unknown>"
            }
            viewModel.updateBottomLine("Connected to ${hostName}.")
        } catch (e: Exception) {
            Log.e(TAG, "ScpiClient.connect(): Caught exception ${e}.")
            // NonCancellable lets the socket still close when the caught exception comes from
            // cancellation of this coroutine.
            withContext(NonCancellable + Dispatchers.IO) {
                this@ScpiClient.clientSocket.close()
            }

            this.socketConnected = false
            viewModel.updateBottomLine("Could not connect to ${hostName}.")
            return false
        }

        return true
    }

    open suspend fun disconnect(): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d(TAG, "ScpiClient.disconnect() called.")

        if (!this.isConnected()) {
            Log.e(TAG, "ScpiClient.disconnect() - Error: Connection is not active.")
            return false
        }

        this.receiveData = ""

        try {
            // If close throws, the flag stays true and false is returned.
            withContext(Dispatchers.IO) {
                this@ScpiClient.clientSocket.close()
            }

            if (Sdm3000RemoteGlobals.debugLevel >= 4)
                Log.d(TAG, "ScpiClient.disconnect() - Disconnection succeeded.")
            this.socketConnected = false
            viewModel.updateBottomLine("Connection is closed.")
        } catch (e: Exception) {
            Log.e(TAG, "ScpiClient.disconnect(): Caught exception ${e}.")
            return false
        }

        return true
    }

    /**
     * Blocks the calling thread, so it must run off the main thread, as read arranges.
     */
    private fun readInternal(): ScpiEvent {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d(TAG, "ScpiClient.readInternal() called.")

        this.receiveData = ""

        if (!this.isConnected()) {
            Log.e(TAG, "ScpiClient.readInternal() - Socket is not connected.")
            return ScpiEvent.UnspecificError
        }

        // Check whether the socket has been disconnected.
        if (!this.clientSocket.isConnected) {
            this.clientSocket.close()
            this.socketConnected = false
            return ScpiEvent.Disconnected
        }

        try {
            // Blocks until a complete line arrives, the response timeout expires or the stream
            // ends.
            this.receiveData = this.clientReader.nextLine()
        } catch (e: NoSuchElementException) {
            // In case a pending scanner.nextLine() is still ongoing, we will get an exception
            // once the socket is closed.
            Log.e(TAG, "ScpiClient.readInternal(): Caught exception ${e}.")
            // Every failure below is treated the same way: the connection is assumed lost and the
            // socket is closed.
            this.clientSocket.close()
            this.socketConnected = false
            return ScpiEvent.Disconnected
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, "ScpiClient.readInternal(): Caught exception ${e}.")
            this.clientSocket.close()
            this.socketConnected = false
            return ScpiEvent.Disconnected
        } catch (e: Exception) {
            Log.e(TAG, "ScpiClient.readInternal(): Caught exception ${e}.")
            this.clientSocket.close()
            this.socketConnected = false

            return ScpiEvent.Disconnected
        }

        return ScpiEvent.InputReceived
    }

    open suspend fun read(): ScpiEvent {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d(TAG, "ScpiClient.read() called.")

        if (!this.isConnected()) {
            Log.e(TAG, "ScpiClient.read() - Error: Socket is not connected.")
            return ScpiEvent.UnspecificError
        }

        // The connection check runs in the caller's context; only the blocking read moves to IO.
        return withContext(Dispatchers.IO) {
            readInternal()
        }
    }

    open suspend fun send(data: String): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d(TAG, "ScpiClient.send() called.")

        if (!this.isConnected()) {
            Log.e(TAG, "ScpiClient.send() - Error: Socket is not connected.")
            return false
        }

        withContext(Dispatchers.IO) {
            // Bytes use Kotlin's default UTF-8 encoding and no terminator is appended, so the
            // caller must include any line ending the instrument expects. Write exceptions are not
            // caught here and reach the caller.
            this@ScpiClient.clientWriter.write(data.toByteArray())
        }

        return true
    }
}

/**
 * The first non-loopback IPv4 address of this device's network interfaces, or null if there is none.
 */
fun getLocalIpAddressV4(): String? =
    NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
        .flatMap { it.inetAddresses.toList() }
        .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
        ?.hostAddress
