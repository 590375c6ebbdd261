/*
 * Wraps the inherited SCPI connection so the meter can be sent newline-terminated commands and
 * single-reply queries, reconnecting on demand. command() opens a connection from the host, port
 * and timeouts in the view model's UI state when none is open, then sends. query() runs command()
 * and then exactly one read(), which splits any reply on spaces into receiveTokens. Callers get a
 * Boolean result, while the view model is given the sent and received text and a status line.
 */
package de.galvefen.sdm3000remote

import android.util.Log

class Sdm3000Client : ScpiClient() {
    /**
     * Space-separated tokens of the latest reply; replaced on each InputReceived event and left
     * unchanged by every other event.
     */
    var receiveTokens = emptyList<String>()

    override suspend fun read(): ScpiEvent {
        if (Sdm3000RemoteGlobals.debugLevel >= 3) { Log.d(Sdm3000RemoteGlobals.TAG, "Sdm3000Client.read(): called.") }
        val event = super.read()
        when (event) {
            ScpiEvent.NoEvent -> {
                    return ScpiEvent.NoEvent
            }
            ScpiEvent.InputReceived -> {
                // A reply such as "1.23E-3 V" becomes ["1.23E-3", "V"]; splitting on a single
                // space means two spaces in a row yield an empty token between them.
                receiveTokens = receiveData.split(" ")
                if (receiveTokens.isEmpty()) {
                    Log.e(Sdm3000RemoteGlobals.TAG, "Sdm3000Client.read(): found no tokens.")
                    return ScpiEvent.NoEvent
                }
                return ScpiEvent.InputReceived
            }
            ScpiEvent.UnspecificError -> {
                return ScpiEvent.UnspecificError
            }
            ScpiEvent.Connected -> {
                return ScpiEvent.Connected
            }
            ScpiEvent.Disconnected -> {
                return ScpiEvent.Disconnected
            }
        }
    }

    suspend fun command(input: String) : Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3) { Log.d(Sdm3000RemoteGlobals.TAG, "Sdm3000Client.command($input): called.") }

        // if connection was closed, try to reconnect
        if (!isConnected()) {
            viewModel.updateBottomLine("Trying to connect to ${viewModel.uiState.value.hostName}.")
            try {
                // Port and timeouts are held as strings and converted here; a non-numeric value
                // throws before connect() is reached, and the exception is caught below.
                val result = connect(viewModel.uiState.value.hostName, viewModel.uiState.value.hostPort.toInt(), viewModel.uiState.value.connectTimeout.toInt(), viewModel.uiState.value.responseTimeout.toInt())
                if (Sdm3000RemoteGlobals.debugLevel >= 4) { Log.d(Sdm3000RemoteGlobals.TAG, "Sdm3000Client.command(): connect result: $result.") }
            }
            catch (e : Exception) {
                Log.e(Sdm3000RemoteGlobals.TAG, "Sdm3000Client.command(): Caught exception $e.")
            }
        }

        // fail if unable to reconnect
        if (!isConnected()) {
            Log.e(Sdm3000RemoteGlobals.TAG, "Sdm3000Client.command(): connection is not open.")
            return false
        }

        // SCPI commands end with a newline, so callers pass the bare text.
        val result = send("$input\n")
        if (Sdm3000RemoteGlobals.debugLevel >= 4) { Log.d(Sdm3000RemoteGlobals.TAG, "Sdm3000Client.command(): send result: $result.") }

        // The input is passed to the view model whether or not send() succeeded.
        viewModel.updateSentString(input)

        return result
    }

    /**
     * Sends the entry's SCPI text; for InvalidCommand, whose text is empty, only the newline is
     * sent.
     */
    suspend fun command(input: Sdm3000Command): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3) { Log.d(Sdm3000RemoteGlobals.TAG, "Sdm3000Client.command($input): called.") }

        return command(input.command)
    }

    suspend fun query(input: String) : Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3) { Log.d(Sdm3000RemoteGlobals.TAG, "Sdm3000Client.query($input): called.") }

        val commandResult = command(input)
        if (!commandResult) {
            Log.e(Sdm3000RemoteGlobals.TAG, "Sdm3000Client.query($input): command sending failed.")
            return false
        }

        // Checked again after sending so that read() is only attempted while the connection is
        // open.
        if (!isConnected()) {
            Log.e(Sdm3000RemoteGlobals.TAG, "Sdm3000Client.query($input): connection is not open.")
            return false
        }

        // Only one read per query, so the reply must arrive as a single event; its tokens remain
        // in receiveTokens for the caller.
        val event = read()
        if (Sdm3000RemoteGlobals.debugLevel >= 4) { Log.d(Sdm3000RemoteGlobals.TAG, "Sdm3000Client.query($input): received event: $event.") }
        if (Sdm3000RemoteGlobals.debugLevel >= 4) { Log.d(Sdm3000RemoteGlobals.TAG, "Sdm3000Client.query($input): received result: $receiveData.") }

        when (event) {
            ScpiEvent.NoEvent ->   // nothing specific
                return false

            // InputReceived is the only outcome that makes a query return true.
            ScpiEvent.InputReceived -> {
                // received data is tokenized in read()
                viewModel.updateReceivedString(receiveData)
                return true
            }

            ScpiEvent.Connected ->
                return false

            ScpiEvent.Disconnected -> {
                viewModel.updateBottomLine("Connection is closed.")
                return false
            }

            ScpiEvent.UnspecificError ->  // catch anything else
                return false
        }
    }

    suspend fun query(input: Sdm3000Command): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3) { Log.d(Sdm3000RemoteGlobals.TAG, "Sdm3000Client.query($input): called.") }

        return query(input.command)
    }
}
