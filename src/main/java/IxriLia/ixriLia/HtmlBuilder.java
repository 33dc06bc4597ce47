/*
 * Produces the entire dashboard as one self-contained HTML page with inline CSS and JavaScript, in
 * German unless the configured language is "en". The Java side only picks localized labels and the
 * refresh interval and splices them into the markup and script. The embedded script then polls
 * /api/stats and fills the stat cards, chat and join/leave logs, world cards and player table from
 * the returned JSON. It also redraws the TPS chart on each poll. Kicking a player calls /api/kick
 * with a password typed into the browser.
 */
package IxriLia.ixriLia;

public class HtmlBuilder {

    /**
     * Read on each buildPage call, so a changed refresh interval or language shows only in pages
     * built after the change.
     */
    private final DashboardConfig config;

    public HtmlBuilder(DashboardConfig config) {
        this.config = config;
    }

    public String buildPage() {
        // Seconds between polls; it is multiplied in Java before insertion, so a value of 3
        // becomes setInterval(fetchStats,3000).
        int refresh = config.getRefreshInterval();
        // Written unchanged into the html lang attribute. Any value other than "en" (compared
        // ignoring case) selects the German labels and de-DE time formatting. That includes the
        // default "de" and a missing setting. Only "en" selects en-US.
        String lang = config.getLanguage();

        // Inject language strings based on config
        boolean de = !"en".equalsIgnoreCase(lang);

        // Each pair is German then English, and several are identical in both. Labels go unescaped
        // into markup and into single-quoted JavaScript strings, so they must not contain an
        // apostrophe or a '<'.
        String s_title      = de ? "ServerStats Dashboard"   : "ServerStats Dashboard";
        String s_tps        = de ? "TPS"                     : "TPS";
        String s_ram        = de ? "RAM"                     : "RAM";
        String s_players    = de ? "Spieler"                 : "Players";
        // The uptime card shows fmt(d.uptimeSeconds), with hours unpadded and minutes and seconds
        // padded to two digits; for example, 3725 becomes 1h 02m 05s.
        String s_uptime     = de ? "Uptime"                  : "Uptime";
        String s_since      = de ? "Server läuft seit"       : "Server running since";
        // The TPS bar width is t/20*100 percent of the parsed d.tps, so 19.5 gives 97.5%. The
        // value and bar are coloured good at 18 or more, ok from 14 up to 18, and bad below 14.
        String s_maxTps     = de ? "Max. 20.00"              : "Max. 20.00";
        // drawChart resizes the canvas to its displayed size and clears it. It draws nothing until
        // tpsHistory holds at least two points. Otherwise it draws grid lines at 5, 10, 15 and 20
        // and spaces the points evenly across the width. Each p.v maps linearly so that 0 sits at
        // the bottom padding and 20 at the top; with a height of 140 and padding 18, a value of 10
        // lands at y=70. It then fills the area under the line. The chart is also redrawn on
        // window resize.
        String s_tpsHist    = de ? "TPS Verlauf"             : "TPS History";
        String s_chat       = de ? "Chat Log"                : "Chat Log";
        String s_joinLeave  = de ? "Join / Leave Log"        : "Join / Leave Log";
        String s_worlds     = de ? "Welten"                  : "Worlds";
        String s_online     = de ? "Online Spieler"          : "Online Players";
        // A missing or empty chat log restores this placeholder. Otherwise the box is rebuilt on
        // every poll. It is kept pinned to the bottom only if the user was within 10 pixels of the
        // bottom before the rebuild, so scrolling back through older messages is not interrupted.
        // Player names and messages pass through esc.
        String s_noChat     = de ? "Noch keine Nachrichten"  : "No messages yet";
        // Only entries whose type is JOIN get the join-tag colour; any other type, such as the
        // tracker's QUIT, gets leave-tag. Timestamps are epoch seconds, multiplied by 1000 for
        // Date and shown as browser-local time. The box follows the same bottom-pinning rule as
        // the chat log.
        String s_noJoin     = de ? "Noch keine Events"       : "No events yet";
        // Each player row lowercases the gamemode to form the badge class, so SURVIVAL, CREATIVE,
        // ADVENTURE and SPECTATOR match the b-* styles, and any other value gets an uncoloured
        // badge. The colspan of 8 in placeholder rows matches the eight header cells.
        String s_noPlayers  = de ? "Keine Spieler online"    : "No players online";
        // Shown in the table until the first successful poll replaces it.
        String s_loading    = de ? "Lade..."                 : "Loading...";
        // Stays in the header until the first poll completes or fails.
        String s_waiting    = de ? "Warte auf Daten..."      : "Waiting for data...";
        // Set only at the end of a successful poll, using the browser's local time. An error
        // thrown anywhere in rendering skips this step and falls through to the catch handler.
        String s_updated    = de ? "Aktualisiert: "          : "Updated: ";
        // kickPlayer first asks for confirmation, then prompts for this password; an empty or
        // cancelled prompt aborts. The password is sent as HTTP Basic credentials with an empty
        // user name (btoa of ':' plus the password) to /api/kick, with the player name
        // URL-encoded. The response's ok flag chooses between the kicked alert and the error
        // alert.
        String s_kickPw     = de ? "Dashboard-Passwort:"     : "Dashboard password:";
        String s_kicked     = de ? " gekickt"                : " kicked";
        // Followed by the HTTP status of a non-OK kick response; for example, status 500 shows as
        // "Error: 500".
        String s_error      = de ? "Fehler: "                : "Error: ";
        // Shown by the catch handler for a failed request, a body that is not JSON, or an error
        // while rendering; sections already written in that poll stay on screen.
        String s_connErr    = de ? "Verbindungsfehler..."    : "Connection error...";
        String s_name       = de ? "Name"                    : "Name";
        String s_world      = de ? "Welt"                    : "World";
        String s_gm         = de ? "Gamemode"                : "Gamemode";
        String s_ping       = de ? "Ping"                    : "Ping";
        String s_hp         = de ? "HP"                      : "HP";
        String s_level      = de ? "Level"                   : "Level";
        // The playtime column reuses fmt, so it uses the same h/m/s form as uptime.
        String s_playtime   = de ? "Spielzeit"               : "Playtime";
        String s_kick       = de ? "Kick"                    : "Kick";
        // World cards are rebuilt on every poll from d.worlds. Each card shows the escaped name,
        // the environment, the entity count and the loaded chunk count. There is no empty
        // placeholder, so an empty array leaves the grid blank.
        String s_entities   = de ? "Entities"                : "Entities";
        String s_chunks     = de ? "Chunks"                  : "Chunks";
        // The page starts dark. toggleTheme flips the light class on body, which overrides the
        // colour variables, and swaps the button icon between sun and moon while the label stays
        // the same. The chart reads --muted each time it draws, so axis labels follow the theme
        // from the next redraw.
        String s_darkmode   = de ? "Dunkelmodus"             : "Dark Mode";
        // Used in the RAM and player subtitles. RAM percent is used/max rounded, so 1536 of 4096
        // MB gives 38%. Player percent is forced to 0 when maxPlayers is 0; otherwise 3 of 20
        // gives 15%.
        String s_of         = de ? "von"                     : "of";
        String s_slots      = de ? "Slots"                   : "Slots";

        // Everything from here on is one string expression, and the comments between its parts are
        // Java comments that never reach the page. The script polls once immediately, then on the
        // interval. Each poll replaces whole sections through innerHTML rather than patching them.
        // esc replaces &, < and >, which covers text placed between tags.
        return "<!DOCTYPE html><html lang='" + lang + "'><head><meta charset='UTF-8'><meta name='viewport' content='width=device-width,initial-scale=1'><title>" + s_title + "</title><link rel='icon' href='data:image/svg+xml,<svg xmlns=%22http://www.w3.org/2000/svg%22 viewBox=%220 0 100 100%22><text y=%22.9em%22 font-size=%2290%22>⬛</text></svg>'><style>" +
        ":root{--bg:#0f1117;--surface:#1a1d27;--card:#21253a;--border:#2e3356;--accent:#5c6ef8;--accent2:#3ecf8e;--warn:#f6c90e;--danger:#ff5370;--text:#e8eaf6;--muted:#8892b0;--join:#3ecf8e;--leave:#ff5370}" +
        ".light{--bg:#f4f5f7;--surface:#ffffff;--card:#ffffff;--border:#d9dce6;--accent:#4355e8;--accent2:#15a873;--warn:#c97d00;--danger:#d93025;--text:#1a1d27;--muted:#555e78;--join:#15a873;--leave:#d93025}" +
        "*{margin:0;padding:0;box-sizing:border-box;transition:background .2s,color .2s,border-color .2s}" +
        "body{background:var(--bg);color:var(--text);font-family:'Segoe UI',system-ui,sans-serif;min-height:100vh;padding:24px}" +
        "header{display:flex;align-items:center;justify-content:space-between;margin-bottom:28px;flex-wrap:wrap;gap:12px}" +
        "header h1{font-size:22px;font-weight:600}header h1 span{color:var(--accent)}" +
        ".dot{width:9px;height:9px;border-radius:50%;background:var(--accent2);display:inline-block;margin-right:6px;animation:pulse 2s infinite}" +
        "@keyframes pulse{0%,100%{box-shadow:0 0 0 0 rgba(62,207,142,.4)}50%{box-shadow:0 0 0 6px rgba(62,207,142,0)}}" +
        ".header-right{text-align:right;display:flex;flex-direction:column;align-items:flex-end;gap:6px}" +
        ".theme-btn{background:var(--card);border:1px solid var(--border);color:var(--text);padding:4px 12px;border-radius:99px;font-size:12px;cursor:pointer}" +
        ".theme-btn:hover{border-color:var(--accent)}" +
        ".grid4{display:grid;grid-template-columns:repeat(auto-fit,minmax(190px,1fr));gap:14px;margin-bottom:20px}" +
        ".card{background:var(--card);border:1px solid var(--border);border-radius:12px;padding:18px}" +
        ".label{font-size:11px;color:var(--muted);text-transform:uppercase;letter-spacing:.8px;margin-bottom:6px}" +
        ".value{font-size:26px;font-weight:700}" +
        ".sub{font-size:12px;color:var(--muted);margin-top:4px}" +
        ".bar-bg{background:var(--border);border-radius:99px;height:5px;margin-top:10px}" +
        ".bar-fill{height:5px;border-radius:99px;transition:width .5s}" +
        ".tps-good{color:var(--accent2)}.tps-ok{color:var(--warn)}.tps-bad{color:var(--danger)}" +
        ".bar-tps-good{background:var(--accent2)}.bar-tps-ok{background:var(--warn)}.bar-tps-bad{background:var(--danger)}" +
        ".section{font-size:12px;font-weight:600;color:var(--muted);text-transform:uppercase;letter-spacing:.8px;margin:22px 0 10px}" +
        ".two-col{display:grid;grid-template-columns:1fr 1fr;gap:14px;margin-bottom:20px}" +
        ".three-col{display:grid;grid-template-columns:2fr 1fr 1fr;gap:14px;margin-bottom:20px}" +
        "@media(max-width:900px){.three-col{grid-template-columns:1fr 1fr}}" +
        "@media(max-width:600px){.two-col,.three-col{grid-template-columns:1fr}}" +
        "canvas{display:block;width:100%!important;height:140px!important}" +
        ".table-wrap{overflow-x:auto;border-radius:12px;border:1px solid var(--border)}" +
        "table{width:100%;border-collapse:collapse;min-width:560px}" +
        "th{background:var(--surface);padding:9px 12px;font-size:11px;color:var(--muted);text-align:left;font-weight:500;border-bottom:1px solid var(--border)}" +
        "td{padding:9px 12px;font-size:13px;border-bottom:1px solid var(--border)}" +
        "tr:last-child td{border-bottom:none}tr:hover td{background:rgba(92,110,248,.05)}" +
        ".badge{display:inline-block;padding:1px 7px;border-radius:99px;font-size:11px;font-weight:600}" +
        ".b-survival{background:rgba(62,207,142,.15);color:var(--accent2)}" +
        ".b-creative{background:rgba(92,110,248,.15);color:var(--accent)}" +
        ".b-adventure{background:rgba(246,201,14,.15);color:var(--warn)}" +
        ".b-spectator{background:rgba(136,146,176,.15);color:var(--muted)}" +
        ".worlds-grid{display:grid;grid-template-columns:repeat(auto-fit,minmax(200px,1fr));gap:10px}" +
        ".wcard{background:var(--card);border:1px solid var(--border);border-radius:10px;padding:14px}" +
        ".wcard .wn{font-weight:600;font-size:13px;margin-bottom:5px}" +
        ".wcard .wi{font-size:12px;color:var(--muted);display:flex;gap:10px;flex-wrap:wrap}" +
        ".log-box{background:var(--card);border:1px solid var(--border);border-radius:12px;max-height:200px;overflow-y:auto;padding:10px 14px}" +
        ".log-entry{font-size:13px;padding:3px 0;border-bottom:1px solid var(--border);display:flex;gap:8px;align-items:baseline}" +
        ".log-entry:last-child{border-bottom:none}" +
        ".chat-name{color:var(--accent);font-weight:600;white-space:nowrap}" +
        ".log-time{font-size:11px;color:var(--muted);white-space:nowrap}" +
        ".log-text{color:var(--text)}" +
        ".join-tag{color:var(--join);font-weight:600;font-size:11px}" +
        ".leave-tag{color:var(--leave);font-weight:600;font-size:11px}" +
        ".empty{color:var(--muted);font-size:13px;padding:12px 0;text-align:center}" +
        "#last-update{font-size:11px;color:var(--muted)}" +
        ".motd{font-size:12px;color:var(--muted);margin-top:3px}" +
        ".kick-btn{background:rgba(255,83,112,.12);color:var(--danger);border:1px solid rgba(255,83,112,.3);border-radius:6px;padding:2px 8px;font-size:11px;cursor:pointer}" +
        ".kick-btn:hover{background:rgba(255,83,112,.25)}" +
        "</style></head><body><header><div><h1><span>\u2b1b</span> ServerStats <span>Dashboard</span></h1><div class='motd' id='motd'></div></div><div class='header-right'><div><span class='dot'></span><span style='font-size:13px' id='version'></span></div>" +
        "<button class='theme-btn' onclick='toggleTheme()' id='theme-btn'>\u2600 " + s_darkmode + "</button><div id='last-update'>" + s_waiting + "</div></div></header>" +

        "<div class='grid4'>" +
        "<div class='card'><div class='label'>" + s_tps + "</div><div class='value' id='tps'>\u2013</div>" +
        "<div class='sub'>" + s_maxTps + "</div><div class='bar-bg'><div class='bar-fill' id='tps-bar' style='width:0%'></div></div></div>" +
        "<div class='card'><div class='label'>" + s_ram + "</div><div class='value' id='ram'>\u2013</div><div class='sub' id='ram-sub'></div>" +
        "<div class='bar-bg'><div class='bar-fill' id='ram-bar' style='width:0%;background:var(--accent)'></div></div></div>" +
        "<div class='card'><div class='label'>" + s_players + "</div><div class='value' id='players'>\u2013</div><div class='sub' id='players-sub'></div>" +
        "<div class='bar-bg'><div class='bar-fill' id='player-bar' style='width:0%;background:var(--accent)'></div></div></div>" +
        "<div class='card'><div class='label'>" + s_uptime + "</div><div class='value' id='uptime' style='font-size:20px'>\u2013</div><div class='sub'>" + s_since + "</div></div>" +
        "</div>" +

        "<div class='three-col'>" +
        "<div class='card'><div class='label' style='margin-bottom:10px'>" + s_tpsHist + "</div><canvas id='tpsChart'></canvas></div>" +
        "<div class='card' style='display:flex;flex-direction:column'><div class='label' style='margin-bottom:8px'>" + s_chat + "</div><div class='log-box' id='chat-log'><div class='empty'>" + s_noChat + "</div></div></div>" +
        "<div class='card' style='display:flex;flex-direction:column'><div class='label' style='margin-bottom:8px'>" + s_joinLeave + "</div><div class='log-box' id='join-log'><div class='empty'>" + s_noJoin + "</div></div></div>" +
        "</div>" +

        "<div class='section'>" + s_worlds + "</div><div class='worlds-grid' id='worlds'></div>" +
        "<div class='section'>" + s_online + "</div>" +
        "<div class='table-wrap'><table><thead><tr>" +
        "<th>" + s_name + "</th><th>" + s_world + "</th><th>" + s_gm + "</th><th>" + s_ping + "</th><th>" + s_hp + "</th><th>" + s_level + "</th><th>" + s_playtime + "</th><th>" + s_kick + "</th>" +
        "</tr></thead><tbody id='player-table'><tr><td colspan='8' class='empty'>" + s_loading + "</td></tr></tbody></table></div>" +

        "<script>" +
        "let dark=true;" +
        "function toggleTheme(){dark=!dark;document.body.classList.toggle('light',!dark);document.getElementById('theme-btn').textContent=dark?'\u2600 " + s_darkmode + "':'\u263e " + s_darkmode + "';}" +
        "const canvas=document.getElementById('tpsChart'),ctx=canvas.getContext('2d');let tpsData=[];" +
        "function drawChart(){const W=canvas.offsetWidth,H=canvas.offsetHeight;canvas.width=W;canvas.height=H;ctx.clearRect(0,0,W,H);if(tpsData.length<2)return;" +
        "const pad=18;const style=getComputedStyle(document.body);const gridC='rgba(128,128,128,.2)',textC=style.getPropertyValue('--muted').trim();" +
        "ctx.strokeStyle=gridC;ctx.lineWidth=1;[5,10,15,20].forEach(v=>{const y=H-pad-(v/20)*(H-2*pad);ctx.beginPath();ctx.moveTo(pad,y);ctx.lineTo(W-4,y);ctx.stroke();ctx.fillStyle=textC||'#888';ctx.font='10px sans-serif';ctx.fillText(v,2,y+3);});" +
        "const step=(W-pad-4)/(tpsData.length-1);ctx.beginPath();tpsData.forEach((p,i)=>{const x=pad+i*step,y=H-pad-(p.v/20)*(H-2*pad);i===0?ctx.moveTo(x,y):ctx.lineTo(x,y);});" +
        "ctx.strokeStyle='#5c6ef8';ctx.lineWidth=2;ctx.stroke();ctx.lineTo(pad+(tpsData.length-1)*step,H-pad);ctx.lineTo(pad,H-pad);ctx.closePath();ctx.fillStyle='rgba(92,110,248,.12)';ctx.fill();}" +
        "function fmt(s){const h=Math.floor(s/3600),m=Math.floor((s%3600)/60),sec=s%60;return h+'h '+String(m).padStart(2,'0')+'m '+String(sec).padStart(2,'0')+'s'}" +
        "function tpsCls(t){return t>=18?'tps-good':t>=14?'tps-ok':'tps-bad'}" +
        "function tpsBarCls(t){return t>=18?'bar-tps-good':t>=14?'bar-tps-ok':'bar-tps-bad'}" +
        "function tsTime(ts){return new Date(ts*1000).toLocaleTimeString('" + (de ? "de-DE" : "en-US") + "',{hour:'2-digit',minute:'2-digit',second:'2-digit'})}" +
        "function esc(s){return String(s).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;')}" +
        "function kickPlayer(name){if(!confirm('Kick '+name+'?'))return;const pw=prompt('" + s_kickPw + "');if(!pw)return;fetch('/api/kick?player='+encodeURIComponent(name),{headers:{Authorization:'Basic '+btoa(':'+pw)}}).then(r=>r.ok?alert(name+'" + s_kicked + "'):alert('" + s_error + "'+r.status));}" +
        "function fetchStats(){fetch('/api/stats').then(r=>r.json()).then(d=>{" +
        "const t=parseFloat(d.tps);const tpsEl=document.getElementById('tps');tpsEl.textContent=d.tps;tpsEl.className='value '+tpsCls(t);" +
        "const tpsBar=document.getElementById('tps-bar');tpsBar.style.width=(t/20*100)+'%';tpsBar.className='bar-fill '+tpsBarCls(t);" +
        "const rp=Math.round(d.usedMemMB/d.maxMemMB*100);document.getElementById('ram').textContent=d.usedMemMB+' MB';document.getElementById('ram-sub').textContent='" + s_of + " '+d.maxMemMB+' MB ('+rp+'%)';" +
        "document.getElementById('ram-bar').style.width=rp+'%';" +
        "const pp=d.maxPlayers>0?Math.round(d.onlinePlayers/d.maxPlayers*100):0;document.getElementById('players').textContent=d.onlinePlayers;document.getElementById('players-sub').textContent='" + s_of + " '+d.maxPlayers+' " + s_slots + " ('+pp+'%)';document.getElementById('player-bar').style.width=pp+'%';" +
        "document.getElementById('uptime').textContent=fmt(d.uptimeSeconds);document.getElementById('version').textContent=d.version;document.getElementById('motd').textContent=d.motd;" +
        "tpsData=d.tpsHistory;drawChart();" +
        // Chat
        "const cl=document.getElementById('chat-log');if(!d.chatLog||d.chatLog.length===0){cl.innerHTML='<div class=\"empty\">" + s_noChat + "</div>';}else{const wb=cl.scrollHeight-cl.scrollTop<=cl.clientHeight+10;" +
        "cl.innerHTML=d.chatLog.map(m=>'<div class=\"log-entry\"><span class=\"log-time\">'+tsTime(m.t)+'</span><span class=\"chat-name\">'+esc(m.player)+'</span><span class=\"log-text\">'+esc(m.message)+'</span></div>').join('');" +
        "if(wb)cl.scrollTop=cl.scrollHeight;}" +
        // Join/Leave
        "const jl=document.getElementById('join-log');if(!d.joinLeaveLog||d.joinLeaveLog.length===0){jl.innerHTML='<div class=\"empty\">" + s_noJoin + "</div>';}else{const wb2=jl.scrollHeight-jl.scrollTop<=jl.clientHeight+10;" +
        "jl.innerHTML=d.joinLeaveLog.map(e=>'<div class=\"log-entry\"><span class=\"log-time\">'+tsTime(e.t)+'</span><span class=\"'+(e.type===\"JOIN\"?\"join-tag\":\"leave-tag\")+'\">'+e.type+'</span><span class=\"log-text\">'+esc(e.player)+'</span></div>').join('');" +
        "if(wb2)jl.scrollTop=jl.scrollHeight;}" +
        // Worlds
        "document.getElementById('worlds').innerHTML=d.worlds.map(w=>'<div class=\"wcard\"><div class=\"wn\">'+esc(w.name)+'</div>" +
        "<div class=\"wi\"><span>'+w.environment+'</span><span>'+w.entities+' " + s_entities + "</span><span>'+w.loadedChunks+' " + s_chunks + "</span></div></div>').join('');" +
        // Players
        "const tb=document.getElementById('player-table');if(!d.players||d.players.length===0){tb.innerHTML='<tr><td colspan=\"8\" class=\"empty\">" + s_noPlayers + "</td></tr>';}else{" +
        "tb.innerHTML=d.players.map(p=>'<tr><td><strong>'+esc(p.name)+'</strong></td><td>'+esc(p.world)+'</td><td><span class=\"badge b-'+p.gamemode.toLowerCase()+'\">'+p.gamemode+'</span></td>" +
        "<td>'+p.ping+'ms</td><td>'+p.health+'\u2764</td><td>'+p.level+'</td><td>'+fmt(p.playtimeSeconds)+'</td>" +
        "<td><button class=\"kick-btn\" onclick=\"kickPlayer(\\'' +esc(p.name)+ '\\')\">\u2715 " + s_kick + "</button></td></tr>').join('');}" +
        "document.getElementById('last-update').textContent='" + s_updated + "'+new Date().toLocaleTimeString('" + (de ? "de-DE" : "en-US") + "');" +
        "}).catch(()=>{document.getElementById('last-update').textContent='" + s_connErr + "';});}" +
        "fetchStats();setInterval(fetchStats," + refresh * 1000 + ");window.addEventListener('resize',drawChart);" +
        "</script></body></html>";
    }
}
