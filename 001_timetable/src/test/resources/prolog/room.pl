% Rooms as the solver's data files give them
room(id(math,175),1,60,[1,0,0,0],_,location(10,20)).
room(id(lwsn,b151),2,120,[1,0,0,1],_,location(30,40)).
