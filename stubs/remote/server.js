// Stand-in, not part of Backsound: the remote-control server (phone/web) that the player's
// IORemote connects to at http://remote.music-service.example:3000 (socket.io).
// It keeps what each player sends (events remote, state, pq, gp, config, used_updates,
// request_resolved, requester_status) in memory and in target/stubs/remote.json, shows it at
// GET /players, and passes a command to the players with POST /command {"user"?, "command", ...}
// (see send.js), as event "command".
const http = require('http');
const fs = require('fs');
const path = require('path');
const { Server } = require('socket.io');

const PORT = Number(process.env.REMOTE_PORT || 3000);
const STORE = process.env.REMOTE_STORE || path.join(__dirname, '..', '..', 'target', 'stubs', 'remote.json');
const EVENTS = ['remote', 'state', 'pq', 'gp', 'config', 'used_updates', 'request_resolved', 'requester_status'];
const players = {};   // user -> { connected, <event>: last payload (per room for room events), resolved: [] }

function save() {
  fs.mkdirSync(path.dirname(STORE), { recursive: true });
  fs.writeFileSync(STORE, JSON.stringify(players, null, 1));
}

function reply(res, code, body) {
  res.writeHead(code, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body));
}

const server = http.createServer((req, res) => {
  if (req.method === 'GET' && req.url === '/players') {
    return reply(res, 200, players);
  }
  if (req.method === 'POST' && req.url === '/command') {
    let body = '';
    req.on('data', (c) => { body += c; });
    req.on('end', () => {
      let cmd;
      try { cmd = JSON.parse(body); } catch (e) { return reply(res, 400, { error: 'body is not JSON' }); }
      if (!cmd.command) return reply(res, 400, { error: 'no command' });
      const user = cmd.user;
      delete cmd.user;
      let sent = 0;
      for (const s of io.sockets.sockets.values()) {
        if (!user || s.data.user === user) { s.emit('command', cmd); sent++; }
      }
      reply(res, sent ? 200 : 404, { sent, command: cmd });
    });
    return;
  }
  reply(res, 404, { error: 'GET /players or POST /command' });
});

const io = new Server(server);
io.on('connection', (socket) => {
  const user = (socket.handshake.auth && socket.handshake.auth.user) || 'anonymous';
  socket.data.user = user;
  const p = players[user] = players[user] || { resolved: [] };
  p.connected = true;
  console.log('player connected:', user);
  save();
  for (const ev of EVENTS) {
    socket.on(ev, (data) => {
      if (ev === 'request_resolved') p.resolved.push(data);
      else if (data && data.room !== undefined) (p[ev] = p[ev] || {})[data.room] = data;
      else p[ev] = data;
      save();
    });
  }
  socket.on('disconnect', () => { p.connected = false; save(); console.log('player left:', user); });
});

server.listen(PORT, '127.0.0.1', () => console.log('remote stand-in on :' + PORT));
